package com.norlavik.network;

public enum ConnectionRole {
  CLIENT,
  SERVER,
  ANDROID
}

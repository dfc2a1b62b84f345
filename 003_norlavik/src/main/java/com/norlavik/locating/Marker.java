package com.norlavik.locating;

public interface Marker {
}

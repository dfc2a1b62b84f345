/*
 * Callback that receives each newly reported ClaimPriority.
 */
package com.norlavik.bluetooth;

import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;

public interface PriorityListener {
    public void onPriorityChanged(ClaimPriority priority);
}

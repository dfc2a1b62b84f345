package com.norlavik.surface.library;

/**
 * The ViewMode describes the general behavior of the map. There are several predefined modes.
 */
public enum ViewMode {
    /**
     * The default view mode.
     * <ul type="disc">
     * <li> show user position </li>
     * <li> don't lock on user position </li>
     * <li> zoomable</li>
     * <li> don't show all zones </li>
     * <li> don't show debug coordinates</li>
     * <li> don't show orientation on the navi arrow</li>
     * </ul>
     */
    DEFAULT, /**
     * Similar to the default mode but the user position is not shown anymore.
     */
    HIDE_USER_POSITION, /**
     * Locks on user position and orientation but without highlighting the currently selected zone.
     */
    LOCK_ON_ME, /**
     * Locks on user position and orientation and highlights the currently selected zone.
     */
    HIGHLIGHT_CURRENT_ZONE, /**
     * Similar to LOCK_ON_ME but the current floor is always shown completely within the bounds of the map view.
     */
    OVERVIEW, /**
     * Similar to OVERVIEW but all zones are highlighted.
     */
    HIGHLIGHT_ALL_ZONES, /**
     * Special view mode for painting the location grid and user movement.
     */
    DEBUG
}

/*
 * UNAVAILABLE plus three social networks as possible follow targets.
 */
package com.ixtafen.common;

public enum FollowType {
    UNAVAILABLE, FACEBOOK, INSTAGRAM, YOUTUBE
}

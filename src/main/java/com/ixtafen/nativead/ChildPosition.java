/*
 * Declares an annotation type with no members.
 */
package com.ixtafen.nativead;

@interface ChildPosition {
}

/*
 * Stand-in for com.github.johnpersano.supertoasts.library.Style (SuperToasts 2.x), which no
 * registry serves: the look of a toast; only the default look is used.
 */
package com.github.johnpersano.supertoasts.library;

/**
 * Empty here, unlike SuperToasts' Style, which holds colours and animations.
 */
public class Style {
}

/*
 * Declares an empty class, so an instance carries no data of its own.
 */
package com.quatatec.browser.data;

public class FullScreenChangedEvent {
}

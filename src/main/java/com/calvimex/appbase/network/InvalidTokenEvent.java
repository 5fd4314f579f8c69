/*
 * Empty class with no data; instances act only as a marker value.
 */
package com.calvimex.appbase.network;

public class InvalidTokenEvent {

}

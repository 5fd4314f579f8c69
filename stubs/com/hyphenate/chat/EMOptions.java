// Stands in for the chat SDK (com.hyphenate): client options; the stand-in needs none.
package com.hyphenate.chat;

public class EMOptions {
}

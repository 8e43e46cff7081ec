// Plain stand-in of the not-served Adobe mobile SDK (core): an event handed to the extensions.
// The project's code only passes events on, so it holds nothing.
package com.adobe.marketing.mobile;

public class Event {
}

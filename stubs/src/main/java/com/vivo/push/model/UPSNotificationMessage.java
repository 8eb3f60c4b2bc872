// Stand-in for the vivo push SDK (com.vivo.push): a notification message.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String title = "";
    public String getTitle() { return title; }
}

package com.norsazo.focus.view.BTutils;

/**
 * Callbacks made from page script into Java. In tsjiSelectionChanged, the handle coordinates
 * arrive as strings and must be parsed.
 */
public interface TextSelectionJavascriptInterfaceListener {
    
    /**
     * Receives a script-side error as a message string.
     */
    public void tsjiJSError(String errorMessage);
    /**
     * Called by javascript use of this interface
     * 
     * Notification of selection setup started
     */
    public void tsjiStartSelectionMode();
    /**
     * Called by javascript use of this interface
     * 
     * Notification of selection changed
     */
    public void tsjiSelectionChanged(String range, String text,
            String textHtml, String handleBounds, String menuBounds);
    /**
     * Called by javascript use of this interface
     * 
     * Notification of selection mode ended
     */
    public void tsjiEndSelectionMode();
    /**
     * Reports the width of the content
     */
    public void tsjiSetContentWidth(float contentWidth);
}

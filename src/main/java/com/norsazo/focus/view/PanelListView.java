/*
 * Declares an empty class with no fields or methods.
 */
package com.norsazo.focus.view;

public class PanelListView {
    
}

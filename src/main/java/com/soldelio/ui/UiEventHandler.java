package com.soldelio.ui;

/**
 * Declares an empty abstract type with no fields or methods.
 */
public abstract class UiEventHandler {
}

package com.taltevo.android.contacts.widget.controller;

/**
 * Any number of contacts may be chosen, keyed by id.
 */
public class MultiChooseController extends BaseChooseController {
}

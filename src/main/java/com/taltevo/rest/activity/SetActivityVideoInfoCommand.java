/*
 * Request type without fields, so it holds no parameters at all.
 */
package com.taltevo.rest.activity;

public class SetActivityVideoInfoCommand {
}

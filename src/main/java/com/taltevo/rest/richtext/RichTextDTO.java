/*
 * Empty class with no fields or methods, so it carries no data of its own.
 */
package com.taltevo.rest.richtext;

public class RichTextDTO {
}

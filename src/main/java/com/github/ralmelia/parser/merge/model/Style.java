/*
 * An empty type with no fields or methods; its instances carry no data.
 */
package com.github.ralmelia.parser.merge.model;

public class Style {
}

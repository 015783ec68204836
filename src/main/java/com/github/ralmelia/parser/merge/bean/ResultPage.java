/*
 * A page of results, with all its fields and behaviour taken from model.Paging.
 */
package com.github.ralmelia.parser.merge.bean;

public class ResultPage extends com.github.ralmelia.parser.merge.model.Paging {
}

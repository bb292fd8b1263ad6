package com.raldevik.cdo;

/**
 * A property read from the message by an XPath expression.
 */
public interface IXpathProperty extends IMsgProperty {
}

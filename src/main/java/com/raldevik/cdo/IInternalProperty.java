package com.raldevik.cdo;

/**
 * A property the runtime supplies rather than reads from the message body.
 */
public interface IInternalProperty extends IMsgProperty {

    public EnumInternalPropertyKind getPropKind();
}

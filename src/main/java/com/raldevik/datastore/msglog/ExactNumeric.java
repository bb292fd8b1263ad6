package com.raldevik.datastore.msglog;

import java.math.BigDecimal;

/**
 * A number compared exactly; it is bound as a BigDecimal.
 */
public class ExactNumeric {

    private BigDecimal mValue;

    public ExactNumeric(String value) {
        mValue = new BigDecimal(value.trim());
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public String toString() {
        return mValue.toPlainString();
    }
}

package com.raldevik.msglogdb;

/**
 * Maps a table name prefix to the name of a data table.
 */
public interface IndexerNameGenerator
{

    /**
     * @param tableNamePrefix the prefix of the table name
     * @return the name of the data table
     */
    public String getDataTableName( String tableNamePrefix );
    
}

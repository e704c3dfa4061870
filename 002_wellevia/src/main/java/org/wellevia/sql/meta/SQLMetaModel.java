/*
 * Shared accessors for metadata models: their type, name and backing record.
 */
package org.wellevia.sql.meta;

import org.wellevia.sql.SQLRecord;

public interface SQLMetaModel {
    
    public String getType();
    public String getName();
    public SQLRecord getRecord();
    
}

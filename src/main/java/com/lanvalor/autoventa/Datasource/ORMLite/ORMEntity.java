/*
 * Base for entities with a string id; Fields.id names the ID column.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

public abstract class ORMEntity {
    interface Fields {
        String id = "ID";
    }

    public abstract String getId();

    public abstract void setId(String id);
}

package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.j256.ormlite.field.DatabaseField;

/**
 * Code and description shared by MotivoCambio and MotivoNoCompra; each subclass names its table.
 */
public abstract class Motivo extends ORMEntity {

    /**
     * Not an ORMLite id, so lookups by code query CODIGO.
     */
    @DatabaseField(columnName = "CODIGO")
    String id;

    @DatabaseField(columnName = "DESCRIPCION")
    String descripcion;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}

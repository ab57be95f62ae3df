package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Company data shared by customers (Cliente) and by the delegaciones read from
 * res/raw/delegaciones.json. Gson fills it by field name, so the JSON keys are id, nombre,
 * direccion, cp, poblacion, provincia, telefono1, telefono2 and siglas.
 */
@DatabaseTable(tableName = "EMPRESAS")
public class Empresa extends ORMEntity {

    /**
     * Company or customer code. It is not an ORMLite id, so lookups by code query CODI.
     */
    @DatabaseField(columnName = "CODI")
    String id;

    @DatabaseField(columnName = "NOMBRE")
    String nombre;

    @DatabaseField(columnName = "DIRECCION")
    String direccion;

    @DatabaseField(columnName = "CP")
    String cp;

    @DatabaseField(columnName = "POBLACION")
    String poblacion;

    @DatabaseField(columnName = "PROVINCIA")
    String provincia;

    @DatabaseField(columnName = "TELEFONO1")
    String telefono1;

    @DatabaseField(columnName = "TELEFONO2")
    String telefono2;

    /**
     * Short name shown in the delegación picker.
     */
    @DatabaseField(columnName = "SIGLAS")
    String siglas;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getCp() {
        return cp;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getTelefono1() {
        return telefono1;
    }

    public String getTelefono2() {
        return telefono2;
    }

    public String getSiglas() {
        return siglas;
    }

}

package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Article row of the local ARTICLE table, filled from the server query in ArticulosRepositorio
 * (article, its family and the family's tax rates).
 */
@DatabaseTable(tableName = "ARTICLE")
public class Articulo extends ORMEntity {

    /**
     * The article code is the ORMLite id, so ArticulosRepositorio.find(code) works through
     * queryForId.
     */
    @DatabaseField(columnName = "CODI", id = true)
    String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @DatabaseField(columnName = "DESCRIPCIO")
    String descripcion;

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * The server gives the first 15 characters of the description when the article has no alias.
     */
    @DatabaseField(columnName = "ALIAS")
    String alias;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @DatabaseField(columnName = "IVA")
    Double iva;

    public void setIva(Double iva) {
        this.iva = iva;
    }

    @DatabaseField(columnName = "REC")
    Double rec;

    public void setRec(Double rec) {
        this.rec = rec;
    }

    /**
     * Whether discounts may be applied to this article.
     */
    @DatabaseField(columnName = "PERMITE_DTO")
    boolean permiteDto;

    public boolean isPermiteDto() {
        return permiteDto;
    }

    public void setPermiteDto(boolean permiteDto) {
        this.permiteDto = permiteDto;
    }

    /**
     * Family code; ArticulosRepositorio.getFamilia and esTarta read it with raw SQL.
     */
    @DatabaseField(columnName = "FAM_CODI")
    String famCodi;

    public void setFamCodi(String famCodi) {
        this.famCodi = famCodi;
    }
}

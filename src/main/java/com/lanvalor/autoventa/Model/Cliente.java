/*
 * Extends Empresa with the client columns of PDA_CLIENTES_IMPORTAR, mostly discount and gift
 * settings. Flag columns are stored as text and read as true only when they hold exactly "S". The
 * numeric getters turn a null column into 0, so their callers never receive null.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.General.UtilsGeneral;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PDA_CLIENTES_IMPORTAR")
public class Cliente extends Empresa {

	public interface Fields{
		String alias = "ALIAS";
	}

	@DatabaseField(columnName = "ALIAS") String alias;
	@DatabaseField(columnName = "REGIVA") String regIva;
	@DatabaseField(columnName = "TARIFA") String tarifa;
	@DatabaseField(columnName = "SECCION") String seccion;
	@DatabaseField(columnName = "DTOFIJO") Double dtoFijo;
	@DatabaseField(columnName = "DTO") String dto; // descuento adicional
	@DatabaseField(columnName = "PERMITE_DTO_MENOS3") String permiteDtoMenos3;
	@DatabaseField(columnName = "PERMITE_DTO_Y_REGALO") String permiteDtoYRegalo;
	@DatabaseField(columnName = "REGALO") Double regalo;
	@DatabaseField(columnName = "MENSUAL") Double mensual;
	
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTarifa() {
		return tarifa;
	}
	
	public String getSeccion() {
		return seccion;
	}

	public String getRegIva() {
		return regIva;
	}

	/**
	 * A null DTOFIJO reads as 0.0, so callers cannot tell a missing discount from a zero one.
	 */
	public double getDtoFijo() {
		if(dtoFijo!=null) return dtoFijo;
		else return 0;
	}

	public boolean isDtoAdicional() {
		// Only "S" counts as yes; "N", lowercase "s", or anything UtilsGeneral.isValid rejects
		// gives false.
		if(UtilsGeneral.isValid(dto)) return dto.equals("S");
		return false;
	}

	public boolean isPermiteDtoMenos3() {
		if(UtilsGeneral.isValid(permiteDtoMenos3)) return permiteDtoMenos3.equals("S");
		return false;
	}

	public boolean isPermiteDtoYRegalo() {
		if(UtilsGeneral.isValid(permiteDtoYRegalo)) return permiteDtoYRegalo.equals("S");
		return false;
	}

	public int getRegalo() {
		// intValue truncates, e.g. a stored 2.7 gives 2.
		if(regalo!=null) return regalo.intValue();
		return 0;
	}

	public boolean esMensual() {
		// Only a stored value of exactly 1 counts; 0, 2 or null give false.
		if(mensual!=null) return (mensual == 1);
		return false;
	}
}

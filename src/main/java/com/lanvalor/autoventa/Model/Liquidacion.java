/*
 * Stores a date string and a summary text as an ORMLite entity without an id. The date goes
 * through the same UtilsGeneral conversion as Albaran and AlbaranItem, and getId always returns
 * null.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Liquidacion extends ORMEntity {

	public interface Fields{
		String fecha = "FECHA";
		String idAlmacen = "ALMACEN";
		String resumen = "resumen_liquidacion";
	}

	@DatabaseField String fecha;
	/**
	 * Mapped to resumen_liquidacion, the same name held in Fields.resumen.
	 */
	@DatabaseField(columnName = "resumen_liquidacion") String resumen;

	public Date getFecha() {
		return UtilsGeneral.dateFormatoBBDD(fecha);
	}

	public void setFecha(Date fecha) {
		this.fecha = UtilsGeneral.fechaFormatoBBDD(fecha);
	}

	public String getResumen() {
		return resumen;
	}

	public void setResumen(String resumen) {
		this.resumen = resumen;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String id) {
	}
}

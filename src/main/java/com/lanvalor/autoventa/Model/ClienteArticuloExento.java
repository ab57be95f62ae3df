/*
 * Maps one row of CLI_ARTICULOS_EXCENTO, pairing a client code with an article code, each with its
 * companion _SA_CODSA column. The Fields constants hold the two code column names for queries. The
 * entity has no id of its own, so the ORMEntity id methods do nothing.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Representa una línea del fichero de clientes<->articulos Excento definido por el usuario
 */
@DatabaseTable(tableName = "CLI_ARTICULOS_EXCENTO")
public class ClienteArticuloExento extends ORMEntity {

	public interface Fields {
		String idCliente = "TER_CODI";
		String idArticulo = "ART_CODI";
	}

	@DatabaseField(columnName = "ART_CODI")	String idArticulo;
	@DatabaseField(columnName = "ART_SA_CODSA") String idArticuloEmpresa;
	@DatabaseField(columnName = "TER_CODI") String idCliente;
	@DatabaseField(columnName = "TER_SA_CODSA") String idClienteEmpresa;

	public String getIdCliente() {
		return idCliente;
	}
	public void setIdCliente(String idCliente) {
		this.idCliente = idCliente;
	}

	public String getIdClienteEmpresa() {
		return idClienteEmpresa;
	}
	public void setIdClienteEmpresa(String idClienteEmpresa) {
		this.idClienteEmpresa = idClienteEmpresa;
	}

	public String getIdArticulo() {
		return idArticulo;
	}
	public void setIdArticulo(String idArticulo) {
		this.idArticulo = idArticulo;
	}

	public String getIdArticuloEmpresa() {
		return idArticuloEmpresa;
	}
	public void setIdArticuloEmpresa(String idArticuloEmpresa) {
		this.idArticuloEmpresa = idArticuloEmpresa;
	}

	@Override
	public String getId() {
		// No id column exists, so this always returns null and setId ignores its argument; rows
		// can only be found through the code columns.
		return null;
	}

	@Override
	public void setId(String id) {
	}
}

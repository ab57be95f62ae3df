/*
 * Holds one line of an albaran as an ORMLite entity: article, description, lot or label, quantity,
 * prices and additional discount. Each line is tied to its albaran by the idAlbaran string rather
 * than an object reference. Dates use the same string conversion through UtilsGeneral as Albaran,
 * and Albaran's helpers read cantidad and descuentoAdicional from these lines.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Representan las lineas de un albaran de un cliente 
 */
public class AlbaranItem extends ORMEntity {

	/**
	 * Column names for queries against these lines; CODREPARTIDOR is the same name Albaran uses
	 * for its delivery person column.
	 */
	public interface Fields {
		String idArticulo = "IDARTICULO";
		String idAlbaran = "IDALBARAN";
		String fecha = "FECHA";
		String descripcion = "DESCRIPCION";
		String cantidad = "CANTIDAD";
		String bruto = "BRUTO";
		String precio = "PRECIO";
		String importe = "IMPORTE";
		String descuentoAdicional = "DESCUENTO_ADICIONAL";
		String lote = "LOTE";
		String etiqueta = "ETIQUETA";
		String idRepartidor = "CODREPARTIDOR";
	}

	@DatabaseField(generatedId = true) int id;
	@DatabaseField String descripcion;
	@DatabaseField String lote;
	@DatabaseField String etiqueta;
	@DatabaseField Integer cantidad;
	@DatabaseField Double bruto;
	@DatabaseField Double precio;
	@DatabaseField Double importe;
	@DatabaseField Double descuentoAdicional;
	@DatabaseField private String idAlbaran;
	@DatabaseField private String idArticulo;
	@DatabaseField private String idRepartidor;
	@DatabaseField String fecha;
	
	public AlbaranItem(){
	}

	/**
	 * Sets only the linking keys and the date; article, quantities and prices are filled
	 * afterwards through the setters.
	 */
	public AlbaranItem(String idAlbaran, Date fecha, String idRepartidor){
        this.idAlbaran = idAlbaran;
        this.setFecha(fecha);
        this.idRepartidor = idRepartidor;
    }

	/** Concatenar la etiqueta al idArticulo con un "-" en medio */
	public String getIdArticuloWithEtiqueta(){
		// Returns idArticulo unchanged when UtilsGeneral.isValid rejects the label; otherwise,
		// e.g., "A10" with label "X" gives "A10-X".
		String idArticulo = getIdArticulo();
		if(UtilsGeneral.isValid(getEtiqueta())) idArticulo += "-"+getEtiqueta();
		return idArticulo;
	}

	/**
	 * Same joining as the label version but with the lot, e.g. "A10" and lot "L7" give "A10-L7".
	 */
	public String getIdArticuloWithLote(){
		String idArticulo = getIdArticulo();
		if(UtilsGeneral.isValid(getLote())) idArticulo += "-"+getLote();
		return idArticulo;
	}

	/******************************************************************************************
	 * SET & GET
	 ******************************************************************************************/

	@Override
	public String getId() {
		return String.valueOf(id);
	}

	/**
	 * Does nothing: id is only assigned by ORMLite as a generated id, so any value passed here is
	 * dropped.
	 */
	@Override
	public void setId(String id) {}

	/**
	 * Raw generated id, 0 until the line is inserted.
	 */
	public int getIdInt() {
		return id;
	}

	public String getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(String etiqueta) {
		this.etiqueta = etiqueta;
	}

	public String getIdAlbaran() {
		return idAlbaran;
	}

	public void setIdAlbaran(String idAlbaran) {
		this.idAlbaran = idAlbaran;
	}

	public String getIdArticulo() {
		return idArticulo;
	}

	public void setIdArticulo(String idArticulo) {
		this.idArticulo = idArticulo;
	}

	public String getIdRepartidor() {
		return idRepartidor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Integer getCantidad() {
		return cantidad;
	}

	public void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}

	public Double getBruto() {
		return bruto;
	}

	public void setBruto(Double bruto) {
		this.bruto = bruto;
	}

	public Double getPrecio() {
		return precio;
	}

	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	public Double getImporte() {
		return importe;
	}

	public void setImporte(Double importe) {
		this.importe = importe;
	}

	public Double getDescuentoAdicional() {
		return descuentoAdicional;
	}

	public void setDescuentoAdicional(Double descuentoAdicional) {
		this.descuentoAdicional = descuentoAdicional;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public Date getFecha() {
		return UtilsGeneral.dateFormatoBBDD(fecha);
	}

	public void setFecha(Date fecha) {
		this.fecha = UtilsGeneral.fechaFormatoBBDD(fecha);
	}

	/**
	 * Indica si la linea tiene importe 0 y cantidad 0
	 */
	public boolean tieneRegalo(){
		// Both boxed values are unboxed here, so importe and cantidad must both be set before
		// calling. A line with importe 0.0 and cantidad 0 returns true.
		return getImporte()==0 && getCantidad()==0;
	}
}

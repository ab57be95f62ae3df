/*
 * Holds one delivery note row of the PDA_RUTAS_IMPORTAR table as an ORMLite entity, together with
 * in-memory lines and movements that are not columns. The Cliente constructor copies the client's
 * address and contact fields into this row through setDatosCliente, takes its ORDEN from the
 * shared static lastOrden and marks it NUEVO. Dates are kept as strings and converted by
 * UtilsGeneral on every get and set. The helpers near the end total quantities and detect
 * discounts by walking the attached AlbaranItem list.
 */
package com.lanvalor.autoventa.Model;

import com.lanvalor.autoventa.Datasource.ORMLite.ORMEntity;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "PDA_RUTAS_IMPORTAR")
public class Albaran extends ORMEntity {

	/**
	 * Shared by every instance: the Cliente constructor copies it into orden, so changing it
	 * affects each albaran built afterwards but not existing ones.
	 */
	public static int lastOrden = 99;
	
	/**
	 * Column names for building queries; each matches the columnName of a field below, e.g.
	 * ALBARAN is idAlbaran and CODREPARTIDOR is idRepartidor.
	 */
	public interface Fields {
		String albaran = "ALBARAN";
		String codRepartidor = "CODREPARTIDOR";
		String fecha = "FECHA";
		String orden = "ORDEN";
	}

	@DatabaseField(generatedId = true) int id;

	/**
	 * Fields without a columnName are stored under ORMLite's default column name taken from the
	 * field name. setDatosCliente fills the client ones as a copy, so they stay in the row even
	 * when no Cliente object is attached.
	 */
	@DatabaseField String idCliente;
	@DatabaseField String nombreCliente;
	@DatabaseField String direccionCliente;
	@DatabaseField String cpCliente;
	@DatabaseField String poblacionCliente;
	@DatabaseField String provinciaCliente;
	@DatabaseField String telefono1Cliente;
	@DatabaseField double rec;
	@DatabaseField double iva;
	@DatabaseField double totalRec;
	@DatabaseField double totalIva;
	@DatabaseField double base;
	
	@DatabaseField(columnName = "REGALO") String regalo;
	@DatabaseField(columnName = "VALORADOS") String valorados;
	@DatabaseField(columnName = "GRUPO") String grupo;
	@DatabaseField(columnName = "RUTA") String ruta;
	/**
	 * Stored as a string produced by UtilsGeneral.fechaFormatoBBDD; go through getFecha and
	 * setFecha rather than assigning it, so the stored form stays consistent.
	 */
	@DatabaseField(columnName = "FECHA") String fecha;
	@DatabaseField(columnName = "INICIO") Date inicio;
	@DatabaseField(columnName = "FIN") Date fin;
	@DatabaseField(columnName = "NO_COMPRA") boolean noCompra;
	@DatabaseField(columnName = "MOTIVO_NO_COMPRA") String motivoNoCompra;
	@DatabaseField(columnName = "NO_PAGADO") boolean noPagado;
	
	@DatabaseField(columnName = "FEC_COBRO") Date fechaCobro;

	@DatabaseField(columnName = "ALBARAN") String idAlbaran;
	@DatabaseField(columnName = "NOM_REP") String nombreRepartidor;
	@DatabaseField(columnName = "CODREPARTIDOR") String idRepartidor;
	
	/**
	 * Boxed, so it is null in rows built with the no-argument constructor until loaded or set; the
	 * Cliente constructor starts it at 0.0.
	 */
	@DatabaseField(columnName = "TOTAL") Double total;
	@DatabaseField(columnName = "ORDEN") int orden;
	@DatabaseField(columnName = "NUEVO") boolean nuevo;
	@DatabaseField(columnName = "MENSUAL") Double mensual;
	@DatabaseField(columnName = "SECCION") String seccion;
	@DatabaseField(columnName = "TARIFA_CLIENTE") String idTarifaCliente;
	@DatabaseField(columnName = "DTOFIJO") String dtoFijo;
	@DatabaseField(columnName = "IMPRESO") boolean impreso;
	@DatabaseField(columnName = "DTOPP") String dtoPP; // descuentos P.P. y adicional
	@DatabaseField(columnName = "RIESGO") String riesgo;
	@DatabaseField(columnName = "PERMITE_DTO") boolean permiteDto;
	@DatabaseField(columnName = "REGIVA") String registroIVA;

	// Número de regalado en la visita al cliente
	@DatabaseField(columnName = "TOTAL_REGALADOS") int totalRegalados;
	
	/**
	 * Not annotated, so ORMLite neither saves nor loads these three. After a query, cliente is
	 * null and both lists are empty until the caller fills them.
	 */
	Cliente cliente;
	ArrayList<AlbaranItem> albaranItems = new ArrayList<>();
	ArrayList<Movimiento> movimientos = new ArrayList<>();
	
	/**
	 * ORMLite creates instances through this no-argument constructor before filling the annotated
	 * fields.
	 */
	public Albaran(){
		super();
	}
	
	/**
	 * cliente must not be null here: setDatosCliente accepts null, but the last two lines read its
	 * mensual and seccion fields directly.
	 */
	public Albaran(Cliente cliente, Date fecha, String idRepartidor){
		super();
		setFecha(fecha);
		setDatosCliente(cliente);
		this.idRepartidor = idRepartidor;
		this.total = 0.0;
		this.orden = Albaran.lastOrden;
		this.nuevo = true;
		this.mensual = cliente.mensual;
		this.seccion = cliente.seccion;
	}

	public void addDetalle(AlbaranItem item){
		albaranItems.add(item);
	}
	
	public void addMovimiento(Movimiento item){
		movimientos.add(item);
	}

	public String getDetalle(){
		return getDetalle(", ");
	}

	/**
	 * The address starts the text and each later non-null part is prefixed with separador. For
	 * example, address "C/ Mayor 1", cp "28001", town "Madrid" and no phone give "C/ Mayor 1,
	 * 28001, Madrid". With a null address the result starts with the separator, and with all four
	 * null it is empty.
	 */
	public String getDetalle(String separador){
		String detalle = "";
		if(direccionCliente!=null) detalle = direccionCliente;
		if(cpCliente!=null) detalle += separador+cpCliente;
		if(poblacionCliente!=null) detalle += separador+poblacionCliente;
		if(telefono1Cliente!=null) detalle += separador+"Tfno: "+telefono1Cliente;
		return detalle;
	}
	
	/**
	 * Sets this albaran's number to one more than the given one, e.g. "41" becomes "42". The text
	 * is parsed with UtilsGeneral.parseInt and the result is written back as a plain decimal
	 * string.
	 */
	public void updateIdAlbaranWith(String ultimoIdAlbaran){
		idAlbaran = Integer.toString( UtilsGeneral.parseInt(ultimoIdAlbaran) + 1);
	}

	/******************************************************************************************
	 * SET & GET
	 ******************************************************************************************/

	@Override
	public String getId() {
		// id is assigned by ORMLite on insert, so before saving this returns "0".
		return String.valueOf(id);
	}

	@Override
	public void setId(String id) {
		// Parsed with UtilsGeneral.parseInt because the ORMEntity id methods exchange ids as
		// strings.
		this.id = UtilsGeneral.parseInt(id);
	}

	public String getIdRepartidor() {
		return idRepartidor;
	}

	public void setIdRepartidor(String idRepartidor) {
		this.idRepartidor = idRepartidor;
	}

	public String getNombreRepartidor() {
		return nombreRepartidor;
	}

	public void setNombreRepartidor(String nombreRepartidor) {
		this.nombreRepartidor = nombreRepartidor;
	}

	public Date getFecha() {
		// Rebuilds the Date from the stored string through UtilsGeneral.dateFormatoBBDD on every
		// call.
		return UtilsGeneral.dateFormatoBBDD(fecha);
	}

	public void setFecha(Date fecha) {
		this.fecha = UtilsGeneral.fechaFormatoBBDD(fecha);
	}

	public String getRuta() {
		return ruta;
	}

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public String getIdAlbaran() {
		return idAlbaran;
	}

	public void setIdAlbaran(String idAlbaran) {
		this.idAlbaran = idAlbaran;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public String getIdCliente() {
		return idCliente;
	}
	
	public void setIdCliente(String idCliente) {
		this.idCliente = idCliente;
	}
	
	public String getNombreCliente() {
		return nombreCliente;
	}
	
	public String getAliasCliente(){
		// Prefers the alias of an attached Cliente. Rows loaded from the database have no attached
		// Cliente, so they fall back to the stored client name unless setCliente was called.
		if(cliente!=null) return cliente.getAlias();
		else return nombreCliente;
	}
	
	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}
	
	public String getDireccionCliente() {
		return direccionCliente;
	}

	public void setDireccionCliente(String direccionCliente) {
		this.direccionCliente = direccionCliente;
	}

	public String getCpCliente() {
		return cpCliente;
	}
	
	public void setCpCliente(String cpCliente) {
		this.cpCliente = cpCliente;
	}
	
	public String getPoblacionCliente() {
		return poblacionCliente;
	}
	
	public void setPoblacionCliente(String poblacionCliente) {
		this.poblacionCliente = poblacionCliente;
	}
	
	public String getProvinciaCliente() {
		return provinciaCliente;
	}
	
	public void setProvinciaCliente(String provinciaCliente) {
		this.provinciaCliente = provinciaCliente;
	}
	
	public String getTelefono1Cliente() {
		return telefono1Cliente;
	}
	
	public void setTelefono1Cliente(String telefono1Cliente) {
		this.telefono1Cliente = telefono1Cliente;
	}
	
	public int getOrden() {
		return orden;
	}
	
	public void setOrden(int orden) {
		this.orden = orden;
	}
	
	public String getGrupo() {
		return grupo;
	}
	
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getRegalo() {
		return regalo;
	}
	
	public void setRegalo(String regalo) {
		this.regalo = regalo;
	}
	
	public String getValorados() {
		return valorados;
	}
	
	public void setValorados(String valorados) {
		this.valorados = valorados;
	}

	public Date getInicio() {
		return inicio;
	}
	
	public void setInicio(Date inicio) {
		this.inicio = inicio;
	}
	
	public Date getFin() {
		return fin;
	}
	
	public void setFin(Date fin) {
		this.fin = fin;
	}

	public boolean getNuevo() {
		return this.nuevo;
	}
	
	public void setNuevo(boolean nuevo) {
		this.nuevo = nuevo;
	}
	
	public String getRiesgo() {
		return riesgo;
	}
	
	public void setRiesgo(String riesgo) {
		this.riesgo = riesgo;
	}

	public Double getMensual() {
		return mensual;
	}
	
	public void setMensual(Double mensual) {
		this.mensual = mensual;
	}
	
	public boolean isPermiteDto() {
		return permiteDto;
	}

	public void setPermiteDto(boolean permiteDto) {
		this.permiteDto = permiteDto;
	}

	public boolean isNoPagado() {
		return noPagado;
	}

	public void setNoPagado(boolean noPagado) {
		this.noPagado = noPagado;
	}

	public String getIdTarifaCliente() {
		return idTarifaCliente;
	}

	public void setIdTarifaCliente(String idTarifaCliente) {
		this.idTarifaCliente = idTarifaCliente;
	}

	public String getSeccion() {
		return seccion;
	}

	public void setSeccion(String seccion) {
		this.seccion = seccion;
	}

	public String getRegistroIVA() {
		return registroIVA;
	}

	public void setRegistroIVA(String registroIVA) {
		this.registroIVA = registroIVA;
	}

	public Date getFechaCobro() {
		return fechaCobro;
	}
	
	public void setFechaCobro(Date fechaCobro) {
		this.fechaCobro = fechaCobro;
	}
	
	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public double getBase() {
		return base;
	}

	public void setBase(double base) {
		this.base = base;
	}

	public double getIva() {
		return iva;
	}

	public void setIva(double iva) {
		this.iva = iva;
	}

	public double getRec() {
		return rec;
	}

	public void setRec(double rec) {
		this.rec = rec;
	}

	public double getTotalIva() {
		return totalIva;
	}

	public void setTotalIva(double totalIva) {
		this.totalIva = totalIva;
	}

	public double getTotalRec() {
		return totalRec;
	}

	public void setTotalRec(double totalRec) {
		this.totalRec = totalRec;
	}

	public boolean isImpreso() {
		return impreso;
	}

	public void setImpreso(boolean impreso) {
		this.impreso = impreso;
	}

	public String getDtoPP() {
		return dtoPP;
	}

	public void setDtoPP(String dtoPP) {
		this.dtoPP = dtoPP;
	}

	public String getDtoFijo() {
		return dtoFijo;
	}

	public void setDtoFijo(String dtoFijo) {
		this.dtoFijo = dtoFijo;
	}

	public boolean isNoCompra() {
		return noCompra;
	}

	public void setNoCompra(boolean noCompra) {
		this.noCompra = noCompra;
	}

	public String getMotivoNoCompra() {
		return motivoNoCompra;
	}

	public void setMotivoNoCompra(String motivoNoCompra) {
		this.motivoNoCompra = motivoNoCompra;
	}

	public int getTotalRegalados() {
		return totalRegalados;
	}

	public void setTotalRegalados(int totalRegalados) {
		this.totalRegalados = totalRegalados;
	}

	/**
	 * Returns the live list, so adding to it changes this albaran's lines directly, the same as
	 * addDetalle.
	 */
	public ArrayList<AlbaranItem> getItems() {
		return albaranItems;
	}

	public void setAlbaranItems(ArrayList<AlbaranItem> albaranItems) {
		this.albaranItems = albaranItems;
	}

	public ArrayList<Movimiento> getMovimientos() {
		return movimientos;
	}

	public void setMovimientos(ArrayList<Movimiento> movimientos) {
		this.movimientos = movimientos;
	}

	/******************************************************************************************
	 * HELPERS
	 ******************************************************************************************/

	public int getTotalComprados(){
		// Sums the quantity of every line, e.g. lines of 3 and 2 give 5; with no lines the result
		// is 0.
		int total = 0;
		for(AlbaranItem item : getItems()) total += item.getCantidad();
		return total;
	}

	/**
	 * Returns true on the first line whose additional discount is set and above zero. Lines with
	 * null or 0 are skipped, and an albaran with no lines returns false.
	 */
	public boolean tieneDescuentosAplicados(){
		for(AlbaranItem item : getItems())
			if(item.getDescuentoAdicional()!=null && item.getDescuentoAdicional()>0) return true;
		return false;
	}
	
	/** Variables privadas y metodos privados/protected */	
	void setDatosCliente(Cliente cliente){
		// The link is always replaced, but the copied fields are only overwritten when cliente is
		// non-null. Passing null therefore keeps the previously copied client data in the row.
		this.cliente = cliente;
		if (cliente!=null) {
			idCliente = cliente.getId();
			nombreCliente = cliente.getNombre();
			direccionCliente = cliente.getDireccion();
			cpCliente = cliente.getCp();
			poblacionCliente = cliente.getPoblacion();
			provinciaCliente = cliente.getProvincia();
			telefono1Cliente = cliente.getTelefono1();
		}
	}
}

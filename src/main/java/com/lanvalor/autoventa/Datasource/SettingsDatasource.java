/*
 * Static accessors that keep app settings in the SharedPreferencesHelper instance under fixed
 * keys. The settings cover the server IP, the repartidor, almacen and delegacion ids, the reading
 * type, iva, rec and the printer. Strings use get and save. tipoLectura is an Integer that
 * defaults to 0. iva and rec are doubles that default to 0.0, with a null Double also read back as
 * 0.0. Each call fetches the helper through getInstance, and no state is cached here.
 */
package com.lanvalor.autoventa.Datasource;

import com.lanvalor.autoventa.General.SharedPreferencesHelper;

public class SettingsDatasource {

    /**
     * These strings are the stored preference keys. Changing one means values saved under the old
     * key are no longer read.
     */
    private static final String IP_SERVIDOR = "ip_servidor";
    private static final String ID_REPARTIDOR = "id_repartidor";
    private static final String ID_ALMACEN = "id_almacen";
    private static final String ID_DELEGACION = "id_delegacion";
    private static final String TIPO_LECTURA = "tipoLectura";
    private static final String IVA = "iva";
    private static final String REC = "rec";
    private static final String IMPRESORA = "impresora";

    public static String getIpServidor() {
        return SharedPreferencesHelper.getInstance().get(IP_SERVIDOR);
    }

    public static void setIpServidor(String ipServidor) {
        SharedPreferencesHelper.getInstance().save(IP_SERVIDOR, ipServidor);
    }

    public static String getIdRepartidor() {
        return SharedPreferencesHelper.getInstance().get(ID_REPARTIDOR);
    }

    public static void setIdRepartidor(String idRepartidor) {
        SharedPreferencesHelper.getInstance().save(ID_REPARTIDOR, idRepartidor);
    }

    public static String getIdAlmacen() {
        return SharedPreferencesHelper.getInstance().get(ID_ALMACEN);
    }

    public static void setIdAlmacen(String idAlmacen) {
        SharedPreferencesHelper.getInstance().save(ID_ALMACEN, idAlmacen);
    }

    public static String getIdDelegacion() {
        return SharedPreferencesHelper.getInstance().get(ID_DELEGACION);
    }

    public static void setIdDelegacion(String idDelegacion) {
        SharedPreferencesHelper.getInstance().save(ID_DELEGACION, idDelegacion);
    }

    public static Integer getTipoLectura() {
        // Returns 0 when no reading type has been saved.
        return SharedPreferencesHelper.getInstance().getInteger(TIPO_LECTURA, 0);
    }

    public static void setTipoLectura(Integer tipoLectura) {
        SharedPreferencesHelper.getInstance().save(TIPO_LECTURA, tipoLectura);
    }

    public static double getIva() {
        Double iva = SharedPreferencesHelper.getInstance().getDouble(IVA, 0.0);
        // getDouble returns a boxed Double. Mapping null to 0.0 keeps the unboxing to the
        // primitive return type from throwing NullPointerException.
        return iva != null ? iva : 0.0;
    }

    public static void setIva(Double iva) {
        SharedPreferencesHelper.getInstance().save(IVA, iva);
    }

    public static double getRec() {
        Double rec = SharedPreferencesHelper.getInstance().getDouble(REC, 0.0);
        // A null Double is treated as 0.0, just as in getIva, so the primitive return never
        // unboxes a null.
        return rec != null ? rec : 0.0;
    }

    public static void setRec(Double rec) {
        SharedPreferencesHelper.getInstance().save(REC, rec);
    }

    public static String getImpresora() {
        return SharedPreferencesHelper.getInstance().get(IMPRESORA);
    }

    public static void setImpresora(String impresora) {
        SharedPreferencesHelper.getInstance().save(IMPRESORA, impresora);
    }

}

package com.lanvalor.autoventa.Model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Representa un motivo de cambio
 */
@DatabaseTable(tableName = "MOTIVOS_CAMBIOS")
public class MotivoCambio extends Motivo {

}

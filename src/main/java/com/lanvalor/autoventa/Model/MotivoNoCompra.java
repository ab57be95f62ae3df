package com.lanvalor.autoventa.Model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Representa un motivo de no compra
 */
@DatabaseTable(tableName = "MOTIVOS_NO_COMPRA")
public class MotivoNoCompra extends Motivo {

}

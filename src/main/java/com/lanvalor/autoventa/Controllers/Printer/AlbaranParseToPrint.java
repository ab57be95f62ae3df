/*
 * Builds the printable ticket for an Albaran. Each static helper renders one section as
 * newline-separated text, and getDatosToPrint joins the sections in print order: company, client,
 * header, column titles, dashed rule, item rows, totals and padding. The Bixolon
 * TextPrinterBuilder then turns the text into printer command bytes. Item rows and their headings
 * share the LineaSizes widths, total rows use TotalSizes, and footer pads using the same tax
 * conditions that total uses.
 */
package com.lanvalor.autoventa.Controllers.Printer;

import android.content.Context;

import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.Model.Empresa;
import com.lanvalor.autoventa.R;

import hr.istratech.bixolon.driver.command.general.Alignment;
import hr.istratech.bixolon.driver.command.print.CharacterSize;
import hr.istratech.bixolon.driver.command.print.CodePage;
import hr.istratech.bixolon.driver.general.TextPrinterBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class AlbaranParseToPrint{

    int countlineas=0;


    /**
     * Encodes with the Windows-1252 Latin code page so accented characters become single bytes,
     * left-aligned at normal size; the returned array is what PrinterController.print sends.
     */
    public static byte[] getDatosToPrint(Context context, Albaran albaran, Empresa empresa) {
        String dataToPrint = datosDelegacion(context, empresa)+"\n";
        dataToPrint += datosCliente(context, albaran)+"\n";
        dataToPrint += hearderAlbaran(context, albaran)+"\n\n";
        dataToPrint += headerDetalles(context)+ "\n";
        dataToPrint += lineaSeparacion()+ "\n";
        dataToPrint += detallesAlbaran(context, albaran.getItems())+ "\n";
        dataToPrint += total(context, albaran);
        dataToPrint +=footer(albaran);

        return TextPrinterBuilder.aPrinterBuilder()
                .withCodePage(CodePage.CP_1252_LATIN1)
                .withGeneralControlSequence(Alignment.LEFT)
                .withTextControlSequence(CharacterSize.NORMAL)
                .buildPrinter(dataToPrint)
                .getCommand();
    }

    /**
     * Company block: name and a blank line, address, then postcode, town and province on one line,
     * then phone; the fax part is added only when the second phone is non-null.
     */
    static String datosDelegacion(Context context, Empresa empresa){
        String linea="";

        linea+=empresa.getNombre()+"\n\n";
        linea+=empresa.getDireccion()+"\n";
        linea+=empresa.getCp()+" - "+empresa.getPoblacion()+" ("+empresa.getProvincia()+")"+"\n";
        linea+=context.getString(R.string.telefono_printer)+" "+empresa.getTelefono1();
        if(empresa.getTelefono2()!=null)
            linea+="    "+context.getString(R.string.fax_printer)+" "+empresa.getTelefono2();
        linea+="\n";

        return linea;
    }

    /**
     * A null client gives an empty string, so only the newline added by getDatosToPrint remains;
     * otherwise the layout matches the company block, led by the client id.
     */
    static String datosCliente(Context context, Albaran albaran){
        String linea="";
        Cliente cliente=albaran.getCliente();
        if(cliente==null) return linea;

        linea+=cliente.getId()+"\n";
        linea+=cliente.getNombre()+"\n";

        linea+=cliente.getDireccion()+"\n";
        linea+=cliente.getCp()+" - "+cliente.getPoblacion()+" ("+cliente.getProvincia()+")"+"\n";
        linea+=context.getString(R.string.telefono_printer)+" "+cliente.getTelefono1();
        if(cliente.getTelefono2()!=null)
            linea+="    "+context.getString(R.string.fax_printer)+" "+cliente.getTelefono2();
        linea+="\n";

        return linea;
    }

    static String hearderAlbaran(Context context, Albaran albaran){
        String linea=context.getString(R.string.albaran_printer)+" "
                +albaran.getIdAlbaran()
                +"  "+context.getString(R.string.fecha_)+" "+
                UtilsGeneral.fechaFormatoGeneral(albaran.getFecha()) ;

        return  linea;
    }

    static String headerDetalles(Context context){
        String linea="";

        // Titles use the same LineaSizes widths and ajusta flags as the values in detalle, so each
        // heading lines up over its column.
        linea+=UtilsGeneral.ajusta(true,context.getString(R.string.cabecera_printer_articulo),LineaSizes.name);
        linea+=UtilsGeneral.ajusta(false,context.getString(R.string.cabecera_printer_cantidad),LineaSizes.cantidad);
        linea+=UtilsGeneral.ajusta(false,context.getString(R.string.cabecera_printer_pvp),LineaSizes.pvp);
        linea+=UtilsGeneral.ajusta(false,context.getString(R.string.cabecera_printer_importe),LineaSizes.importe);

        return linea;
    }

    static String detallesAlbaran(Context context, ArrayList<AlbaranItem> detallesAlbaran){

        String linea="";
        // Each item becomes one newline-terminated row; an empty list adds nothing.
        for (AlbaranItem da:detallesAlbaran
             ) {
            linea+=detalle(da)+"\n";
        }

        return linea;
    }

    static String detalle(AlbaranItem item){
        String linea="";

        // Price is formatted with three decimals, while the amount uses the one-argument
        // formatter.
        linea+=UtilsGeneral.ajusta(true,articuloLote(item.getDescripcion(), item.getLote(), LineaSizes.name),LineaSizes.name);
        linea+=UtilsGeneral.ajusta(false,String.valueOf(item.getCantidad()),LineaSizes.cantidad);
        linea+=UtilsGeneral.ajusta(false,UtilsGeneral.
                formatWithNumberOfDecimals(item.getPrecio().doubleValue(), 3 ) ,LineaSizes.pvp);
        linea+=UtilsGeneral.ajusta(false,UtilsGeneral.
                formatWithNumberOfDecimals(item.getImporte().doubleValue()) ,LineaSizes.importe);

        return linea;
    }

    /**
     * Fits the description plus "/batch" into maxSize, cutting the batch to loteSize only on
     * overflow and then the description to the room left. Example: maxSize 16, item "PAN INTEGRAL
     * GRANDE" (19), lote "LOTE12345" (9). loteSize is 7, and 9+1+19=29>16, so referencia is
     * "/LOTE123" and item is cut to 8, giving "PAN INTE/LOTE123". A null lote only truncates the
     * item; maxSize below loteSize returns "".
     */
    public static String articuloLote(String item, String lote, int maxSize){
        String referencia="";
        if(lote!=null){
            int loteSize=Math.min(7,lote.length());
            if(maxSize<loteSize) return "";
            int itemMaxSize=Math.max(loteSize,maxSize-item.length()-1);
            if(lote.length()+1+item.length() > maxSize){
                referencia="/"+lote.substring(0,Math.min(itemMaxSize,loteSize));
            }else
                referencia="/"+lote;
        }
        item= item.substring(0,Math.min(item.length(),maxSize-referencia.length()));
        return item+referencia;
    }

    static String total(Context context, Albaran albaran){
        String string="";

        // The base row appears if either tax is positive. IVA and recargo rows follow only for
        // their own positive rate, each labelled with its rate and the resource suffix. The total
        // row always comes last, so there are one to four rows.
        if(albaran.getIva()>0 || albaran.getRec()>0){
            string+=lineaTotal(context.getString(R.string.base),
                    UtilsGeneral.formatWithNumberOfDecimals(albaran.getBase(),3));
        }

        if(albaran.getIva()>0 ){
            lineaTotal(context.getString(R.string.base),
                    UtilsGeneral.formatWithNumberOfDecimals(albaran.getBase(),3));
            string+=lineaTotal(UtilsGeneral.formatWithMinNumberOfDecimals(albaran.getIva(),0) +context.getString(R.string.iva),
            UtilsGeneral.formatWithMinNumberOfDecimals(albaran.getTotalIva(),3));
        }

        if(albaran.getRec()>0 ){
            string+=lineaTotal(UtilsGeneral.formatWithMinNumberOfDecimals(albaran.getRec(),0) +context.getString(R.string.rec),
                    UtilsGeneral.formatWithMinNumberOfDecimals(albaran.getTotalRec(),3));
        }
        string+=lineaTotal(context.getString(R.string.total),
                UtilsGeneral.formatWithNumberOfDecimals(albaran.getTotal().doubleValue()));
        return string;
    }

    /**
     * The label fills a 23-character field and the amount a 14-character field.
     */
    static String lineaTotal(String descripcion, String importe){
        String linea="";

        linea+=UtilsGeneral.ajusta(false,descripcion,TotalSizes.descripcion);
        linea+=UtilsGeneral.ajusta(false,importe,TotalSizes.importe);
        linea+="\n";

        return linea;
    }

    static String footer(Albaran albaran){
        // Counts item rows plus the base, IVA and recargo rows, then pads with newlines up to 15.
        // Example: 5 items with IVA only gives 7, so 8 newlines come before the final two. A count
        // of 15 or more adds no padding.
        int numeroLineaDetalle= albaran.getItems().size();

        if (albaran.getIva()>0 || albaran.getRec()>0){
            numeroLineaDetalle++;
        }

        if (albaran.getIva()>0 ){
            numeroLineaDetalle++;
        }

        if (albaran.getRec()>0 ){
            numeroLineaDetalle++;
        }

        numeroLineaDetalle=TotalSizes.minNumerOfLines-numeroLineaDetalle;
        String linea="";

        if(numeroLineaDetalle>0){
            for (int i =0; i< numeroLineaDetalle;i++) {
                linea+="\n";
            }
        }
        linea+="\n\n";

        return linea;
    }

    static String lineaSeparacion(){
        // The rule is as wide as an item row: 16+7+8+9 = 40 dashes.
        char[] linea=new char[LineaSizes.total];
        Arrays.fill(linea,'-');
        return new String(linea);
    }

    interface LineaSizes{
        int name=16;
        int cantidad=7;
        int pvp=8;
        int importe=9;
        int total=name+cantidad+pvp+importe;
    }
    interface TotalSizes {
        int descripcion = 23;
        int importe = 14;
        int minNumerOfLines = 15;
    }
}

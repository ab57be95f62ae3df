package com.lanvalor.autoventa.General;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Packs one file into an AES-256 encrypted, deflate-compressed zip and extracts such archives
 * again, using the password given to the constructor for both directions.
 */
public class Zipper {

	private static final String EXTENSION = "zip";

	private String password;
	
	public Zipper(String password){
		this.password = password;
	}
	
	public void pack(String filename) throws ZipException{
		
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression

		//Set the compression level. This value has to be in between 0 to 9
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);

		//Set the encryption flag to true
		parameters.setEncryptFiles(true);

		//Set the encryption method to AES Zip Encryption
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

		//AES_STRENGTH_256 3 o AES_STRENGTH_128 1
		parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

		//Set password
		parameters.setPassword(this.password);
		// The archive is named after the file's base name plus ".zip", so unpack must be given
		// that same base name to find it.
		String patron = UtilsGeneral.getBaseName(filename)+"."+ EXTENSION;

		//Now add files to the zip file
		//Note: To add a single file to the zip file, use the addFile(File file, ZipParameters parameters) method
		//NOTE: Make sure you do not unnecessarily call addFile method using a loop for adding multiple files
		//as this is less efficient. Use addFiles(ArrayList filesToAdd) or addFolder(File folderToAdd) method instead if you are
		//to add multiple files
		ZipFile zipFile = new ZipFile(patron);
		File fileToAdd = new File(filename);
		zipFile.addFile(fileToAdd , parameters);
	}
	
	public void unpack(String patron, String filename) throws ZipException{
		// The caller passes the archive name without its extension; ".zip" is added here to match
		// the name pack builds.
		ZipFile zipFile = new ZipFile(patron+"."+ EXTENSION);
		// The password is only applied when the archive reports encryption, so plain archives also
		// extract.
		if(zipFile.isEncrypted()) zipFile.setPassword(this.password);
		zipFile.extractAll(filename);
	}
}

package app.dms;

import app.api.ApiException;

import app.database.schema.EstimateAdditionalEquipmentTable;
import app.database.schema.EstimateDetailTable;
import app.database.schema.EstimateHeaderTable;
import app.database.schema.EstimatePartTable;
import app.database.schema.InspectionDetailTable;
import app.database.schema.InspectionHeaderTable;
import app.database.schema.IngateTable;
import app.database.schema.IngateV2Table;
import app.database.schema.OutgateTable;
import app.database.schema.ReeferMonitorTable;
import app.database.schema.TableUtils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The import functionality consists of calling the importServerData method.
 * It utilizes the private method below to handle inserting portions of the data, while the commands clear tables.
 * Below that, are the export methods which write database tables to tab-separated files in the same format as the imported data.
 */
abstract public class DatabaseSync {

	private static enum Command {
		CLEAR, CLEARTARIFF, INSERTHERE, ERROR, CLEARTARIFFBYCLIENTVENDORDEPOTBILLTO, CLEARTARIFFBYCLIENT
	}

	public static int totalRows;
	public static int processedRows;
	public static int lastReportedProgress;
	public static int progress;

	private static final String[] estimateTables = new String[] { "estimate_header",
			"estimate_detail",
			"estimate_part",
			"estimate_additional_equipment" };


	private static final String[] inspectionTables = new String[] { 
		"inspection_header",
		"inspection_detail"
	};

	private static void importRows(SQLiteDatabase db, BufferedReader reader, int rowsInserting, Handler msgHandler) throws ApiException, IOException {
		Message msg = new Message();
		DatabaseUtils.InsertHelper ih = null;
		String line, table;
		db.beginTransaction();
		String columns[] = null, cols[], tableName = null;
		boolean skip = false;

		// the header of an unknown table is not counted; its rows are counted but do not advance the progress
		for (int i = 0; i < rowsInserting; ) {
			if (null == (line = reader.readLine())) {
				break;
			} else if (line.startsWith("\u0007")) {
				cols = line.substring(1).split("\t");

				tableName = table = cols[0];
				table = TableUtils.resolveTableName(table);
				if (table == null) {
					skip = true;
					continue;
				}

				skip = false;
				if (null != ih) {
					ih.close();
				}
				ih = new DatabaseUtils.InsertHelper(db, table);
				columns = new String[cols.length - 1];
				System.arraycopy(cols, 1, columns, 0, columns.length);
				for (int c = 0; c < columns.length; c++) {
					
					if (!TableUtils.hasColumn(table, columns[c])) {
						Log.d("DBHandler", "Could not find column :::: " + columns[c]);
						columns[c] = null;
					}
				}
			} else if (skip) {
				i++;
				continue;
			} else {
				ih.prepareForInsert();
				cols = line.split("\t");
				for (int c = 0; c < cols.length; c++) {
					try {
						if (null == columns[c]) {
							continue;
						} else {
							ih.bind(ih.getColumnIndex(columns[c]), cols[c]);
						}
					} catch (IllegalArgumentException iae) {
						Log.d("DBHandler", iae.getStackTrace().toString());
						//in case of an error while processing columns
						db.endTransaction();
						throw new ApiException("There was an error obtaining the data\nPlease contact Bayline Software to resolve.", iae);
					}
				}
				ih.execute();
			}
			i++;

			float val = ((float)++processedRows / (float)(totalRows)) * 100;
			progress = (int)val;
			if (progress > lastReportedProgress && msgHandler != null) {
				Log.d("DBHandler", "Status is :::: " + progress);
				lastReportedProgress = progress;
				msg = Message.obtain();
				msg.arg1 = progress;
				msg.obj = "Importing Data for: " + tableName;
				msgHandler.sendMessage(msg);
			}
		}

		db.setTransactionSuccessful();
		if (null != ih) {
			ih.close();
		}
		db.endTransaction();
	}

	public static void importServerData(Context ctx, SQLiteDatabase db, byte[] resultData, Handler handler) throws ApiException, IOException{
		processedRows = totalRows = 0;
		lastReportedProgress = progress = 0;

		File file = new File(ctx.getFilesDir(), "cache");
		BufferedReader br = new BufferedReader(
				new InputStreamReader(new ByteArrayInputStream(resultData), StandardCharsets.UTF_8));
		String line = br.readLine();
		processedRows++;

		if (line == null) {
			throw new IllegalArgumentException("Empty response from server");
		} else {
			String[] cols = line.split("\t");
			if (cols.length == 3 && cols[0].equals("meta")) {
				totalRows = Integer.parseInt(cols[2].replaceAll("[^\\d]", ""));
			} else {
				throw new IllegalArgumentException("Invalid server response");
			}
		}

		file.delete();
		file.createNewFile();
		BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file, true));
		while (null != (line = br.readLine())) {
			fileWriter.append(line).append("\n");
		}
		fileWriter.close();
		br.close();

		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		Command cmd;
		String cols[];
		while (null != (line = reader.readLine())) {
			processedRows++;

			cols = line.split("\t");
			if (cols[0].equals("0") || cols[0].equals("")) {
				continue;
			}
			cmd = Command.valueOf(cols[0].toUpperCase(Locale.ROOT));
			Log.d("Tariff","Command: " + cmd.toString());

			switch (cmd) {
				case CLEAR:
					String table = TableUtils.resolveTableName(cols[1]);
					if (table != null) {
						TableUtils.deleteAll(db, table);
					}
					break;
				case CLEARTARIFF:
					table = TableUtils.resolveTableName(cols[1]);
					if (table != null) {
						if (cols.length == 7)
							TableUtils.deleteByTariffAndParties(db, table, cols[2], cols[3], cols[4], cols[5], cols[6]);
						else if(cols.length == 4)
							TableUtils.deleteByTariffAndClient(db, table, cols[2], cols[3]);
						else {
							TableUtils.deleteByTariff(db, table, cols[2]);
						}
					}
					break;
				case CLEARTARIFFBYCLIENTVENDORDEPOTBILLTO:
					table = TableUtils.resolveTableName(cols[1]);
					if (table != null) {
						TableUtils.deleteByTariffAndParties(db, table, cols[2],cols[3], cols[4], cols[5], cols[6]);
					}
					break;
				case CLEARTARIFFBYCLIENT:
					table = TableUtils.resolveTableName(cols[1]);
					if (table != null) {
						TableUtils.deleteByTariffAndClient(db, table, cols[2], cols[3]);
					}
					break;
				case INSERTHERE:
					int rowsInserting = Integer.parseInt(cols[1].replaceAll("[^\\d]", ""));
					importRows(db, reader, rowsInserting, handler);
					break;
				case ERROR:
					String err = cols[1];
					Log.d("Tariff","Command: " + cmd.toString() + ", Error: " + err);
					break;
			}
		}
		} finally {
			reader.close();
		}
	}

	public static void exportEstimate(Context ctx, SQLiteDatabase db) throws IOException {
		String[] columns;
		File file = new File(ctx.getFilesDir(), "export");
		file.delete();
		file.createNewFile();
		BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
		for (int d=0; d < DatabaseSync.estimateTables.length; d++) {
			String line = "\u0007" + DatabaseSync.estimateTables[d];
			if (d==0) {
				columns = EstimateHeaderTable.getColumns();
			} else if (d==1) {
				columns = EstimateDetailTable.getColumns();
			} else if (d==2) {
				columns = EstimatePartTable.getColumns();
			} else {
				columns = EstimateAdditionalEquipmentTable.getColumns();
			}
			for (int e = 0; e < columns.length; e++) {
				line += "\t" + columns[e];
			}
			String query;
			if (d==0) {
				query = "SELECT * FROM estimate_header;";
			}else if (d==1) {
				query = "SELECT * FROM estimate_detail ORDER BY _id;";
			}else if (d==2) {
				query = "SELECT * FROM estimate_part ORDER BY _id;";
			}else {
				query = "SELECT * FROM estimate_additional_equipment ORDER BY _id;";
			}
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()){
				out.append(line + "\r\n");
				do {
					line = "";
					for (int i=0; i < cursor.getColumnCount(); i++) {
						if (i>0) {
							line += "\t";
						}
						line += cursor.isNull(i) ? "" : cursor.getString(i);
					}
					out.append(line + "\r\n");
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		out.close();
		readFile(file.getAbsolutePath());
	}


	public static void exportIngate(Context ctx, SQLiteDatabase db) throws IOException {
		String[] columns;
		File file = new File(ctx.getFilesDir(), "ingate");
		file.delete();
		file.createNewFile();
		BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
		String line = "\u0007ingate";
		columns = IngateTable.getColumns();
		for (int e = 0; e < columns.length; e++) {
			line += "\t" + columns[e];
		}
		String query = "SELECT * FROM ingate ORDER BY _id;";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()){
			out.append(line + "\r\n");
			do {
				line = "";
				for (int i=0; i < cursor.getColumnCount(); i++) {
					if (i>0) {
						line += "\t";
					}
					line += cursor.isNull(i) ? "" : cursor.getString(i);
				}
				out.append(line + "\r\n");
			} while (cursor.moveToNext());
		}
		cursor.close();
		out.close();
	}

	public static void exportIngateV2(Context ctx, SQLiteDatabase db) throws IOException {
		String[] columns;
		File file = new File(ctx.getFilesDir(), "ingatev2");
		file.delete();
		file.createNewFile();
		BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
		String line = "\u0007ingatev2";
		columns = IngateV2Table.getColumns();
		for (int e = 0; e < columns.length; e++) {
			line += "\t" + columns[e];
		}
		String query = "SELECT * FROM ingatev2 ORDER BY _id;";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()){
			out.append(line + "\r\n");
			do {
				line = "";
				for (int i=0; i < cursor.getColumnCount(); i++) {
					if (i>0) {
						line += "\t";
					}
					line += cursor.isNull(i) ? "" : cursor.getString(i);
				}
				out.append(line + "\r\n");
			} while (cursor.moveToNext());
		}
		cursor.close();
		out.close();
	}


	public static void exportInspection(Context ctx, SQLiteDatabase db) throws IOException {
		String[] columns;
		File file = new File(ctx.getFilesDir(), "inspection");
		file.delete();
		file.createNewFile();
		BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
		for (int d=0; d < DatabaseSync.inspectionTables.length; d++) {
			String line = "\u0007" + DatabaseSync.inspectionTables[d];
	
			if (d==0) {
				columns = InspectionHeaderTable.getColumns();
			} else if (d==1){
				columns = InspectionDetailTable.getColumns();
			}
			else {
				columns = null;
			}
	
			for (int e = 0; e < columns.length; e++) {
				line += "\t" + columns[e];
			}

			String query;

			if (d==0) {
				query = "SELECT * FROM inspection_header;";
			}
			else if (d==1) {
				query = "SELECT * FROM inspection_detail ORDER BY _id;";
			} else {
				query = null;
			}	
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()){
				out.append(line + "\r\n");
				do {
					line = "";
					for (int i=0; i < cursor.getColumnCount(); i++) {
						if (i>0) {
							line += "\t";
						}
						line += cursor.isNull(i) ? "" : cursor.getString(i);
					}
					out.append(line + "\r\n");
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		out.close();
	}

	public static void exportMonitorTicket(Context ctx, SQLiteDatabase db) throws IOException {
		String[] columns;
		File file = new File(ctx.getFilesDir(), "monitorticket");
		file.delete();
		file.createNewFile();
		BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
		String line = "\u0007reefer_monitor";
		columns = ReeferMonitorTable.getColumns();
		for (int e = 0; e < columns.length; e++) {
			line += "\t" + columns[e];
		}
		String query = "SELECT * FROM reefer_monitor;";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()){
			out.append(line + "\r\n");
			do {
				line = "";
				for (int i=0; i < cursor.getColumnCount(); i++) {
					if (i>0) {
						line += "\t";
					}
					line += cursor.isNull(i) ? "" : cursor.getString(i);
				}
				out.append(line + "\r\n");
			} while (cursor.moveToNext());
		}
		cursor.close();
		out.close();
	}


	public static void exportOutgate(Context ctx, SQLiteDatabase db) throws IOException {
		String[] columns;
		File file = new File(ctx.getFilesDir(), "outgate");
		file.delete();
		file.createNewFile();
		BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
		String line = "\u0007outgate";
		columns = OutgateTable.getColumns();
		for (int e = 0; e < columns.length; e++) {
			line += "\t" + columns[e];
		}
		String query = "SELECT * FROM outgate ORDER BY _id;";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()){
			out.append(line + "\r\n");
			do {
				line = "";
				for (int i=0; i < cursor.getColumnCount(); i++) {
					if (i>0) {
						line += "\t";
					}
					line += cursor.isNull(i) ? "" : cursor.getString(i);
				}
				out.append(line + "\r\n");
			} while (cursor.moveToNext());
		}
		cursor.close();
		out.close();
	}

	public static String readFile(String filePath) {
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Ошибка при чтении файла.");
		}
		return content.toString();
	}

	

}

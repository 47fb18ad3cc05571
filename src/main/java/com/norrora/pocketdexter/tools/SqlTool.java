package com.norrora.pocketdexter.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;

/**
 * Allows to access a database file with handled exceptions.
 *
 */
public final class SqlTool
{
    /**
     * 0: no error, 1: the database could not be opened, 2: a query returned no cursor.
     */
    private int errorCode;

    private final String tableName;
    private SQLiteDatabase database;

    private Cursor currentCursor;

    /**
     * Opens (or copies) a database file.
     *
     * @param context the activity context to get the file path from.
     * @param tableName the name of the database file and of the table to query.
     */
    public SqlTool( Context context, String tableName )
    {

        this.tableName = tableName;

        // The database file is named after the table, and both come from the same tableName.
        File dbFile = context.getDatabasePath( tableName );

        try
        {


            // The bundled file is copied only when it is absent, so an existing file is reused as
            // is.
            if ( !dbFile.exists() )
            {
                PkmnDatabaseHelper.copyDatabase( context, tableName );
            }

            // NO_LOCALIZED_COLLATORS opens the copied file without setting a locale, so it does
            // not need an android_metadata table.
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS );
        }
        catch ( Exception e )
        {
            // Any failure leaves database null and errorCode at 1, so query and
            // withWritableDatabase then only log and return.
            errorCode = 1;
            Log.e ( "PKDX - SQLTool", "Error while opening " + tableName + ".db" );
        }


    }

    /**
     * Limited access to the database handle given to withWritableDatabase; only allows queries.
     */
    public final class WritableDatabase
    {
        private final SQLiteDatabase database;

        public WritableDatabase( SQLiteDatabase wd )
        {
            this.database = wd;
        }

        public void query( String[] columns, String selection, String orderBy,
                String limit, Function1<? super Cursor, Unit> block)
        {
            runQuery( database, columns, selection, null, orderBy, limit, block );
        }

    }

    /**
     * See errorCode documentation.
     * @return the internal state of this instance.
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Gets an integer value from result set.
     *
     * @param columnName the column name to get the int from.
     *
     * @return the integer value that was found.
     */
    public int getInt( String columnName )
    {
        // getColumnIndex returns -1 for an unknown column name.
        return currentCursor.getInt( currentCursor.getColumnIndex(columnName) );
    }

    /**
     * Gets a string value from result set.
     *
     * @param columnName the column name to get the string from.
     *
     * @return the string value that was found.
     */
    public String getString( String columnName )
    {
        return currentCursor.getString( currentCursor.getColumnIndex(columnName) );
    }

    /**
     * Internal function to execute a sql query in a secured way.
     * Basically checks for errorcode.
     * Forward results to the input block function as Cursor instance.
     *
     * See sql "query" parameters documentation.
     *
     * @param inputDatabase database to query
     * @param columns columns array
     * @param selection selection parameter
     * @param selectionArgs values for the ? in selection, or null
     * @param orderBy orderBy parameter
     * @param limit limit parameter
     * @param block function that handles cursor results.
     */
    private void runQuery(SQLiteDatabase inputDatabase, String[] columns, String selection, String[] selectionArgs, String orderBy,
                          String limit, Function1<? super Cursor, Unit> block)
    {
        // errorCode is never reset, so once one query gets no cursor (code 2), every later query
        // on this instance is refused.
        if( errorCode != 0 ) {
            Log.e("PKDX - SQLTool", "Query request in error state " + errorCode + " for " + tableName + ".db");
            return;
        }

        Cursor cursor = null;


        if ( inputDatabase != null )
            cursor = inputDatabase.query(  tableName, columns, selection, selectionArgs, null, null, orderBy, limit );

        try {
            // getInt and getString read this field, so they can only be used inside block; before
            // and after it is null.
            currentCursor = cursor;
            if ( cursor != null )
            {
                block.invoke(cursor);
            }
            else
            {
                errorCode = 2;
                Log.e("PKDX - SQLTool", "Query request failed for " + tableName + ".db");
            }

            currentCursor = null;
        } catch ( Throwable e ) {
            // closeFinally accepts a null cursor and adds any close failure to e as suppressed
            // before e is rethrown.
            CloseableKt.closeFinally(cursor, e);
            throw e;
        }
        CloseableKt.closeFinally(cursor, null);

    }

    /**
     *
     * Provides a safe "with" syntax to get a writable database connection.
     * The database is closed once the block returns.
     *
     * @param block function receiving the WritableDatabase with a limited API.
     */
    public void withWritableDatabase( Function1<? super WritableDatabase, Unit> block )
    {

        if ( errorCode != 0 )
        {
            Log.e( "PKDX - SQLTool", "WritableDatabase request in error state " + errorCode + " for " + tableName + ".db" );
            return;
        }


        if ( database != null )
        {
            try {
                // The handle closed below is the same one query() uses.
                block.invoke(new WritableDatabase(database));
            } catch ( Throwable e ) {
                CloseableKt.closeFinally(database, e);
                throw e;
            }
            CloseableKt.closeFinally(database, null);

        }


    }

    /**
     * Sql query function.
     *
     * See method defined parameters.
     *
     * @param columns columns array
     * @param selection selection parameter
     * @param orderBy orderBy parameter
     * @param limit limit parameter
     * @param block function that handles cursor results.
     */
    public void query( String[] columns, String selection, String orderBy, String limit, Function1<? super Cursor, Unit> block )
    {
        runQuery( database, columns, selection, null, orderBy, limit, block );
    }

    /**
     * Same as query, with the values for the ? placeholders of selection.
     */
    public void query( String[] columns, String selection, String[] selectionArgs, String orderBy, String limit, Function1<? super Cursor, Unit> block )
    {
        runQuery( database, columns, selection, selectionArgs, orderBy, limit, block );
    }


}

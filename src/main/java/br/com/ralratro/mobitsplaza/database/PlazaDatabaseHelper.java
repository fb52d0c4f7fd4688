/*
 * Creates and migrates the app's SQLite schema of favoritos, estacionamentos and lojas tables,
 * stored as ralratro_plaza.db. onCreate builds lojas with its first CREATE and then adds the later
 * columns in the same order the upgrade steps do, so an install upgraded from below version 3 ends
 * with the same lojas columns as a fresh one. onUpgrade runs, in ascending order, every step whose
 * threshold is above the stored version, and onDowngrade reuses it. Callers reach the helper only
 * through getInstance.
 */
package br.com.ralratro.mobitsplaza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ralratro_plaza.db at schema version 15 through one process-wide instance.
 */
public class PlazaDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set on the first getInstance call and reused afterwards; a Context passed on later calls is
     * ignored.
     */
    private static PlazaDatabaseHelper instance;

    protected PlazaDatabaseHelper(Context context, String name) {
        super(context, name, null, 15);
    }

    /**
     * synchronized so that two threads calling at once cannot each build a helper.
     */
    public static synchronized PlazaDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PlazaDatabaseHelper(context, "ralratro_plaza.db");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favoritos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,loja_id INTEGER NOT NULL,nome TEXT NOT NULL,url_thumb TEXT TEXT NOT NULL,tipoLoja INTEGER )");
        db.execSQL("CREATE TABLE estacionamentos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,piso TEXT NOT NULL,data_insert TEXT NOT NULL )");
        // _id here has no AUTOINCREMENT because LojaDao writes the store's own id; a primary key
        // conflict rolls back the whole transaction.
        db.execSQL("CREATE TABLE lojas (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK,nome TEXT NOT NULL,segmento TEXT NOT NULL,descricao TEXT NULL,url TEXT NULL,email TEXT NULL,imagem_url TEXT NULL,latitude FLOAT NULL,longitude FLOAT NULL,localizacao_piso_id INTEGER NULL,is_alimentacao INTEGER NOT NULL,tem_vitrine INTEGER NOT NULL,tem_promocao INTEGER NOT NULL,telefones TEXT NULL,contatos_especiais TEXT NULL,pisos TEXT NULL )");
        db.execSQL("ALTER TABLE lojas ADD COLUMN onyo_ativo INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE lojas ADD COLUMN localizacao_piso_url TEXT NULL");
        db.execSQL("ALTER TABLE lojas ADD COLUMN tem_cupom INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE lojas ADD COLUMN area TEXT NULL");
        db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_tipo TEXT NULL");
        db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_url TEXT NULL");
        db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_tipo TEXT NULL");
        db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_url TEXT NULL");
        db.execSQL("ALTER TABLE lojas ADD COLUMN whatsapps TEXT NULL");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When oldVersion is above 15, every "oldVersion < N" test in onUpgrade is false, so a
        // downgrade runs no statements and leaves the tables as they are.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps add up: a database at version 10 runs the blocks for below 11, the favoritos
        // tipoLoja one, then below 13, 14 and 15, in that order.
        if (oldVersion < 3) {
            // Recreating lojas discards the cached stores; the table starts empty.
            db.execSQL("DROP TABLE IF EXISTS lojas");
            db.execSQL("CREATE TABLE lojas (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK,nome TEXT NOT NULL,segmento TEXT NOT NULL,descricao TEXT NULL,url TEXT NULL,email TEXT NULL,imagem_url TEXT NULL,latitude FLOAT NULL,longitude FLOAT NULL,localizacao_piso_id INTEGER NULL,is_alimentacao INTEGER NOT NULL,tem_vitrine INTEGER NOT NULL,tem_promocao INTEGER NOT NULL,telefones TEXT NULL,contatos_especiais TEXT NULL,pisos TEXT NULL )");
        }
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS favoritos");
            db.execSQL("CREATE TABLE favoritos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,loja_id INTEGER NOT NULL,nome TEXT NOT NULL,url_thumb TEXT TEXT NOT NULL,tipoLoja INTEGER )");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE lojas ADD COLUMN onyo_ativo INTEGER DEFAULT 0");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE lojas ADD COLUMN localizacao_piso_url TEXT NULL");
        }
        // Adding a column that already exists is tolerated; any other SQLiteException is replaced
        // by a new one with no message.
        if (oldVersion < 9) {
            try {
                db.execSQL("ALTER TABLE lojas ADD COLUMN tem_cupom INTEGER DEFAULT 0");
            } catch (SQLiteException e) {
                if (!e.getMessage().contains("duplicate column name")) {
                    throw new SQLiteException();
                }
            }
            try {
                db.execSQL("ALTER TABLE lojas ADD COLUMN area TEXT NULL");
            } catch (SQLiteException e2) {
                if (!e2.getMessage().contains("duplicate column name")) {
                    throw new SQLiteException();
                }
            }
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_tipo TEXT NULL");
            db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_url TEXT NULL");
            db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_tipo TEXT NULL");
            db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_url TEXT NULL");
        }
        // Below version 4 the favoritos table was just recreated with tipoLoja, so the column is
        // only added when that step was skipped: from 3 this block is skipped, from 10 it runs.
        if (oldVersion >= 4 && oldVersion < 12) {
            db.execSQL("ALTER TABLE favoritos ADD COLUMN tipoLoja INTEGER NULL");
        }
        if (oldVersion < 13) {
            db.execSQL("DROP TABLE IF EXISTS desejos;");
        }
        if (oldVersion < 14) {
            db.execSQL("ALTER TABLE lojas ADD COLUMN whatsapps TEXT NULL");
        }
        // The lojas CREATE already includes contatos_especiais, so on a table made by it this
        // ALTER reports a duplicate column, which is ignored; any other error is rethrown
        // unchanged.
        if (oldVersion < 15) {
            try {
                db.execSQL("ALTER TABLE lojas ADD COLUMN contatos_especiais TEXT NULL");
            } catch (SQLiteException e) {
                if (!e.getMessage().contains("duplicate column name")) {
                    throw e;
                }
            }
        }
    }
}

/*
 * Keeps calendar events in one SQLite table, reached through a single SQLiteOpenHelper held by
 * this object. prepare builds that helper and closes any earlier one. Every other call reaches the
 * database through db, which fails if prepare has not run. Reads turn rows back into Event
 * objects, and writes build their columns with values(). batchHandleCRUD wraps the insert, update
 * and delete calls in one transaction.
 */
package com.prinolor.android.teamie.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.prinolor.android.teamie.data.entity.Event

/**
 * Local event store. prepare must run before any other call; times are in ms as in Event.
 */
object DBManager {
    private const val TABLE = "events"
    private var helper: SQLiteOpenHelper? = null
    /**
     * Taken from the helper on each use; the helper opens the database, and creates the table, the
     * first time it is asked.
     */
    private val db: SQLiteDatabase
        get() = helper!!.writableDatabase

    fun prepare(context: Context) {
        // Closing the previous helper lets prepare run again, as the tests do before each case,
        // without leaving the old connection open.
        helper?.close()
        helper = object : SQLiteOpenHelper(context.applicationContext, "teamie.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE $TABLE (eventId INTEGER PRIMARY KEY, parentEventId INTEGER, uid INTEGER, " +
                        "groupId INTEGER, content TEXT, allDay INTEGER, beginDateTime INTEGER, endDateTime INTEGER, " +
                        "versionCode INTEGER, commentMode INTEGER, createTime TEXT, updateTime TEXT, todoInfo TEXT, status INTEGER)")
            }

            // The version is fixed at 1, so this upgrade hook is never reached.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    /**
     * Events overlapping [begin, end), earliest first.
     */
    fun getEventsWithRange(begin: Long, end: Long): List<Event> {
        val events: MutableList<Event> = mutableListOf()
        // Overlap test: an event counts if it begins before end and ends at or after begin. With
        // begin 100 and end 200, an event from 50 to 100 is included because it ends exactly at
        // begin, while one from 200 to 300 is not. Ties on begin time sort by eventId.
        db.query(TABLE, null, "beginDateTime < ? AND endDateTime >= ?", arrayOf(end.toString(), begin.toString()),
                null, null, "beginDateTime, eventId").use { c ->
            while (c.moveToNext()) {
                // int() turns null integer columns into null instead of 0. allDay is stored as 1
                // or 0 and becomes a Boolean here, with null staying null. Begin and end are read
                // as plain longs, not nullable values.
                events.add(Event(c.int("eventId"), c.int("parentEventId"), c.int("uid"), c.int("groupId"),
                        c.str("content"), c.int("allDay")?.let { it != 0 }, c.getLong(c.getColumnIndexOrThrow("beginDateTime")),
                        c.getLong(c.getColumnIndexOrThrow("endDateTime")), c.int("versionCode"), c.int("commentMode"),
                        c.str("createTime"), c.str("updateTime"), c.str("todoInfo"), c.int("status")))
            }
        }
        return events
    }

    // An event already stored is replaced.
    fun insertEvent(event: Event) {
        // CONFLICT_REPLACE removes the stored row with the same eventId and inserts the new one,
        // so this call also serves as an update.
        db.insertWithOnConflict(TABLE, null, values(event), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateEvent(event: Event) {
        // Matches by eventId only; if no row has that id, nothing changes.
        db.update(TABLE, values(event), "eventId = ?", arrayOf(event.eventId.toString()))
    }

    fun deleteEvent(event: Event) {
        db.delete(TABLE, "eventId = ?", arrayOf(event.eventId.toString()))
    }

    fun deleteAllEvents() {
        db.delete(TABLE, null, null)
    }

    fun deleteAllEventsOfGroupId(groupId: Int) {
        db.delete(TABLE, "groupId = ?", arrayOf(groupId.toString()))
    }

    /**
     * The ids of the given events that are already stored.
     */
    fun findEventIdsExistWithEvents(events: List<Event>): List<Int> {
        // Runs one count query per event. Events without an id are dropped, as are ids not found
        // in the table, and the result keeps the input order.
        return events.mapNotNull { e ->
            e.eventId?.takeIf { DatabaseUtils.queryNumEntries(db, TABLE, "eventId = ?", arrayOf(it.toString())) > 0 }
        }
    }

    // All in one transaction.
    fun batchHandleCRUD(adds: List<Event>, updates: List<Event>, deletes: List<Event>) {
        db.beginTransaction()
        // The nested calls use the same database through db, so they run inside this transaction.
        // If any of them throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the whole batch.
        try {
            adds.forEach { insertEvent(it) }
            updates.forEach { updateEvent(it) }
            deletes.forEach { deleteEvent(it) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun values(e: Event) = ContentValues().apply {
        put("eventId", e.eventId)
        put("parentEventId", e.parentEventId)
        put("uid", e.uid)
        put("groupId", e.groupId)
        put("content", e.content)
        // The Boolean is stored by SQLite as the integer 1 or 0, which getEventsWithRange turns
        // back into a Boolean.
        put("allDay", e.allDay)
        put("beginDateTime", e.beginDateTime)
        put("endDateTime", e.endDateTime)
        put("versionCode", e.versionCode)
        put("commentMode", e.commentMode)
        put("createTime", e.createTime)
        put("updateTime", e.updateTime)
        put("todoInfo", e.todoInfo)
        put("status", e.status)
    }

    /**
     * isNull is checked first because getInt returns 0 for a null column and would hide that the
     * value is missing.
     */
    private fun Cursor.int(column: String): Int? =
            getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }

    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))
}

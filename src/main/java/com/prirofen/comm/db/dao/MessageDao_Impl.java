package com.prirofen.comm.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prirofen.comm.bean.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the Message table; each write runs in its own transaction.
 */
@SuppressWarnings("unchecked")
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which lets SQLite assign a fresh rowid; any other id
        // replaces the stored row with that id. For example, id 0 adds a new message, while id 7
        // overwrites message 7.
        return "INSERT OR REPLACE INTO `Message` (`msgTitle`,`msgContent`,`msgCreateDate`,`isUnRead`,`id`,`createTime`) VALUES (?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.getMsgTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMsgTitle());
        }
        if (value.getMsgContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMsgContent());
        }
        if (value.getMsgCreateDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMsgCreateDate());
        }
        final int _tmp;
        // Stored as 1 for true and 0 for false; getAllMessage reads any nonzero value back as
        // true.
        _tmp = value.isUnRead() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getCreateTime());
      }
    };
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Message` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Matches by id alone, so the other fields of msg do not affect which row is removed.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final Message msg) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Nothing is returned, so the rowid SQLite assigns for an id of 0 is not reported to the
      // caller.
      __insertionAdapterOfMessage.insert(msg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Message msg) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfMessage.handle(msg);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Message> getAllMessage() {
    // Returns the highest id first, at most 300 rows; older messages stay stored but are not
    // returned.
    final String _sql = "SELECT * FROM message order by id desc LIMIT 300";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTitle");
      final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
      final int _cursorIndexOfMsgCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "msgCreateDate");
      final int _cursorIndexOfIsUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnRead");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final String _tmpMsgTitle;
        _tmpMsgTitle = _cursor.getString(_cursorIndexOfMsgTitle);
        final String _tmpMsgContent;
        _tmpMsgContent = _cursor.getString(_cursorIndexOfMsgContent);
        final String _tmpMsgCreateDate;
        _tmpMsgCreateDate = _cursor.getString(_cursorIndexOfMsgCreateDate);
        final boolean _tmpIsUnRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUnRead);
        _tmpIsUnRead = _tmp != 0;
        // Only the four constructor fields go through Message's constructor; id and createTime are
        // set afterwards by setters.
        _item = new Message(_tmpMsgTitle,_tmpMsgContent,_tmpMsgCreateDate,_tmpIsUnRead);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnReadCount() {
    // Counts rows stored with isUnRead false (0). count(*) always yields exactly one row, so the
    // else branch only guards an empty cursor and returns 0.
    final String _sql = "SELECT count(*) FROM message where isUnRead = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

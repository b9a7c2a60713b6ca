package com.prirofen.comm.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prirofen.comm.bean.AudioBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the audio_info table. Each write runs in its own transaction, and delete and update
 * match rows by musicId.
 */
@SuppressWarnings("unchecked")
public final class AudioDao_Impl implements AudioDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AudioBean> __insertionAdapterOfAudioBean;

  private final EntityDeletionOrUpdateAdapter<AudioBean> __deletionAdapterOfAudioBean;

  private final EntityDeletionOrUpdateAdapter<AudioBean> __updateAdapterOfAudioBean;

  private final SharedSQLiteStatement __preparedStmtOfDeletaAll;

  public AudioDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioBean = new EntityInsertionAdapter<AudioBean>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a bean that collides with a stored row on a unique key replaces that
        // row entirely. Any null field in the bean therefore clears the stored value instead of
        // keeping it.
        return "INSERT OR REPLACE INTO `audio_info` (`musicName`,`musicId`,`musicPath`,`musicImg`,`collectStatus`,`listenStatus`,`listenMusicNum`,`author`,`musicType`,`totalTime`,`frequency`,`volume`,`sleepStage`,`currPostion`,`totalHours`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioBean value) {
        // Parameter indexes 1 to 15 must follow the column order in createQuery. Boxed nulls are
        // bound as SQL NULL, since unboxing them for bindLong would throw.
        if (value.getMusicName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMusicName());
        }
        if (value.getMusicId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMusicId());
        }
        if (value.getMusicPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMusicPath());
        }
        if (value.getMusicImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMusicImg());
        }
        if (value.getCollectStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCollectStatus());
        }
        if (value.getListenStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getListenStatus());
        }
        if (value.getListenMusicNum() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getListenMusicNum());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAuthor());
        }
        if (value.getMusicType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getMusicType());
        }
        if (value.getTotalTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTotalTime());
        }
        if (value.getFrequency() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFrequency());
        }
        if (value.getVolume() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVolume());
        }
        if (value.getSleepStage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSleepStage());
        }
        if (value.getCurrPostion() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCurrPostion());
        }
        if (value.getTotalHours() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getTotalHours());
        }
      }
    };
    this.__deletionAdapterOfAudioBean = new EntityDeletionOrUpdateAdapter<AudioBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `audio_info` WHERE `musicId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioBean value) {
        // A null musicId binds NULL, which matches no row, so delete returns 0 for such a bean.
        if (value.getMusicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMusicId());
        }
      }
    };
    this.__updateAdapterOfAudioBean = new EntityDeletionOrUpdateAdapter<AudioBean>(__db) {
      @Override
      public String createQuery() {
        // Rows are found by the bean's current musicId, which is bound again as parameter 16. A
        // null musicId matches no row because SQL NULL never equals anything, so the call returns
        // 0. With OR ABORT, a constraint violation throws, and the surrounding transaction then
        // rolls back.
        return "UPDATE OR ABORT `audio_info` SET `musicName` = ?,`musicId` = ?,`musicPath` = ?,`musicImg` = ?,`collectStatus` = ?,`listenStatus` = ?,`listenMusicNum` = ?,`author` = ?,`musicType` = ?,`totalTime` = ?,`frequency` = ?,`volume` = ?,`sleepStage` = ?,`currPostion` = ?,`totalHours` = ? WHERE `musicId` = ?";
      }

      // The first 15 parameters repeat the insert binding order, so the SET list and this method
      // must change together.
      @Override
      public void bind(SupportSQLiteStatement stmt, AudioBean value) {
        if (value.getMusicName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMusicName());
        }
        if (value.getMusicId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMusicId());
        }
        if (value.getMusicPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMusicPath());
        }
        if (value.getMusicImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMusicImg());
        }
        if (value.getCollectStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCollectStatus());
        }
        if (value.getListenStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getListenStatus());
        }
        if (value.getListenMusicNum() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getListenMusicNum());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAuthor());
        }
        if (value.getMusicType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getMusicType());
        }
        if (value.getTotalTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTotalTime());
        }
        if (value.getFrequency() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFrequency());
        }
        if (value.getVolume() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVolume());
        }
        if (value.getSleepStage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSleepStage());
        }
        if (value.getCurrPostion() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCurrPostion());
        }
        if (value.getTotalHours() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getTotalHours());
        }
        if (value.getMusicId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMusicId());
        }
      }
    };
    // One compiled statement is reused across deletaAll calls through acquire and release.
    this.__preparedStmtOfDeletaAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM audio_info";
        return _query;
      }
    };
  }

  @Override
  public Long[] insertAll(final AudioBean... audio_info) {
    // Blocking calls are rejected while the caller is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row ID per bean, in argument order; an empty call returns an empty array.
      Long[] _result = __insertionAdapterOfAudioBean.insertAndReturnIdsArrayBox(audio_info);
      // This is reached only when every insert succeeded; if one throws, endTransaction rolls back
      // all of them.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final AudioBean audio_info) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is the number of rows removed, 0 when no stored row has this musicId.
      _total +=__deletionAdapterOfAudioBean.handle(audio_info);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAudio(final AudioBean audio_info) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is the number of rows changed, 0 when no stored row has this musicId.
      _total +=__updateAdapterOfAudioBean.handle(audio_info);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deletaAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletaAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction and even on failure, so the shared
      // statement is always returned for the next caller.
      __preparedStmtOfDeletaAll.release(_stmt);
    }
  }

  @Override
  public List<AudioBean> getAllMusic() {
    final String _sql = "SELECT * FROM audio_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order in which SELECT * returns them does not
      // matter. A missing column throws instead of filling the wrong field.
      final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
      final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "musicPath");
      final int _cursorIndexOfMusicImg = CursorUtil.getColumnIndexOrThrow(_cursor, "musicImg");
      final int _cursorIndexOfCollectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "collectStatus");
      final int _cursorIndexOfListenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "listenStatus");
      final int _cursorIndexOfListenMusicNum = CursorUtil.getColumnIndexOrThrow(_cursor, "listenMusicNum");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfMusicType = CursorUtil.getColumnIndexOrThrow(_cursor, "musicType");
      final int _cursorIndexOfTotalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTime");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfSleepStage = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepStage");
      final int _cursorIndexOfCurrPostion = CursorUtil.getColumnIndexOrThrow(_cursor, "currPostion");
      final int _cursorIndexOfTotalHours = CursorUtil.getColumnIndexOrThrow(_cursor, "totalHours");
      // The list is sized to the row count, and an empty table yields an empty list, never null.
      // With no ORDER BY, rows come back in whatever order SQLite returns them.
      final List<AudioBean> _result = new ArrayList<AudioBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AudioBean _item;
        _item = new AudioBean();
        final String _tmpMusicName;
        _tmpMusicName = _cursor.getString(_cursorIndexOfMusicName);
        _item.setMusicName(_tmpMusicName);
        final String _tmpMusicId;
        _tmpMusicId = _cursor.getString(_cursorIndexOfMusicId);
        _item.setMusicId(_tmpMusicId);
        final String _tmpMusicPath;
        _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
        _item.setMusicPath(_tmpMusicPath);
        final String _tmpMusicImg;
        _tmpMusicImg = _cursor.getString(_cursorIndexOfMusicImg);
        _item.setMusicImg(_tmpMusicImg);
        final Integer _tmpCollectStatus;
        // getInt returns 0 for a NULL column, so nullness is checked first; otherwise a stored
        // null would come back as 0. The same check guards every Integer column below.
        if (_cursor.isNull(_cursorIndexOfCollectStatus)) {
          _tmpCollectStatus = null;
        } else {
          _tmpCollectStatus = _cursor.getInt(_cursorIndexOfCollectStatus);
        }
        _item.setCollectStatus(_tmpCollectStatus);
        final Integer _tmpListenStatus;
        if (_cursor.isNull(_cursorIndexOfListenStatus)) {
          _tmpListenStatus = null;
        } else {
          _tmpListenStatus = _cursor.getInt(_cursorIndexOfListenStatus);
        }
        _item.setListenStatus(_tmpListenStatus);
        final Integer _tmpListenMusicNum;
        if (_cursor.isNull(_cursorIndexOfListenMusicNum)) {
          _tmpListenMusicNum = null;
        } else {
          _tmpListenMusicNum = _cursor.getInt(_cursorIndexOfListenMusicNum);
        }
        _item.setListenMusicNum(_tmpListenMusicNum);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.setAuthor(_tmpAuthor);
        final Integer _tmpMusicType;
        if (_cursor.isNull(_cursorIndexOfMusicType)) {
          _tmpMusicType = null;
        } else {
          _tmpMusicType = _cursor.getInt(_cursorIndexOfMusicType);
        }
        _item.setMusicType(_tmpMusicType);
        final String _tmpTotalTime;
        _tmpTotalTime = _cursor.getString(_cursorIndexOfTotalTime);
        _item.setTotalTime(_tmpTotalTime);
        final String _tmpFrequency;
        _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
        _item.setFrequency(_tmpFrequency);
        final String _tmpVolume;
        _tmpVolume = _cursor.getString(_cursorIndexOfVolume);
        _item.setVolume(_tmpVolume);
        final String _tmpSleepStage;
        _tmpSleepStage = _cursor.getString(_cursorIndexOfSleepStage);
        _item.setSleepStage(_tmpSleepStage);
        final Integer _tmpCurrPostion;
        if (_cursor.isNull(_cursorIndexOfCurrPostion)) {
          _tmpCurrPostion = null;
        } else {
          _tmpCurrPostion = _cursor.getInt(_cursorIndexOfCurrPostion);
        }
        _item.setCurrPostion(_tmpCurrPostion);
        final Integer _tmpTotalHours;
        if (_cursor.isNull(_cursorIndexOfTotalHours)) {
          _tmpTotalHours = null;
        } else {
          _tmpTotalHours = _cursor.getInt(_cursorIndexOfTotalHours);
        }
        _item.setTotalHours(_tmpTotalHours);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally so the cursor and the pooled query are freed even if a read throws.
      _cursor.close();
      _statement.release();
    }
  }
}

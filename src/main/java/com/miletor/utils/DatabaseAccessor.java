/*
 * Creates the SQLite database from a SQL script in the assets on first open, and answers the
 * screens' queries as rows of strings. Reads go through query, which copies every column with
 * getString into arrays, so callers index columns by their position in the SELECT. Writes store
 * study plan entries, per-lesson progress and scores, keyed by language codes and lesson sort
 * numbers; course content is only read here.
 */
package com.miletor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The course data: languages, lessons and their sentences, numbers, alphabet, vocabulary and
 * opposites, shipped as SQL in the assets, plus the user's study plan, progress and scores.
 */
public class DatabaseAccessor extends SQLiteOpenHelper {

	private static final String DATABASE_SQL = "database/database.sql";

	private final Context context;

	public DatabaseAccessor(Context context) {
		// Version 1 with an empty onUpgrade, so the schema is built only by onCreate on a new
		// file.
		super(context, "course.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The script is split at a semicolon followed by optional whitespace and a newline, so
			// a statement must end its line with ';'. Blank pieces are skipped.
			for (String statement : new String(Utils.getAssetsFileData(context, DATABASE_SQL), "UTF-8").split(";\\s*\n")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		} catch (IOException e) {
			// A missing script is rethrown unchecked, so creating the database fails.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Each row holds the columns of the query as strings. */
	private Vector<String[]> query(String sql, String... args) {
		final Vector<String[]> rows = new Vector<String[]>();
		// Arguments are bound, not spliced into the SQL, and every value comes back as a string,
		// or null for SQL NULL.
		final Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				final String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
		} finally {
			// Closed in finally, so a failing read does not leak the cursor.
			cursor.close();
		}
		return rows;
	}

	private String queryString(String sql, String... args) {
		final Vector<String[]> rows = query(sql, args);
		// The first column of the first row, or null when there is no row.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/** Rows of id, name, code. */
	public List<String[]> getLanguageList() {
		return query("SELECT id, name, code FROM language ORDER BY id");
	}

	public String getLanguageId(String code) {
		return queryString("SELECT id FROM language WHERE code = ?", code);
	}

	/** count, images, imagesUrl and audiosUrl, or null for a language without an alphabet. */
	public JSONObject getAlphabetInfo(String code) throws JSONException {
		final String info = queryString("SELECT info FROM alphabet WHERE code = ?", code);
		return info == null ? null : new JSONObject(info);
	}

	public List<String> getAlphabetPhonetics(String code) {
		final List<String> phonetics = new ArrayList<String>();
		for (String[] row : query("SELECT phonetic FROM alphabet_phonetic WHERE code = ? ORDER BY letter_no", code)) {
			phonetics.add(row[0]);
		}
		return phonetics;
	}

	/** Rows of number, learning text, native text. */
	public Vector<String[]> getNumberLessonData(String nativeId, String learningId, String nativeCode, String learningCode) {
		// Joins the table with itself on the number, so each row pairs the learning text with the
		// native text.
		return query("SELECT l.number, l.text, n.text FROM number l JOIN number n ON n.number = l.number AND n.language_id = ? WHERE l.language_id = ? ORDER BY l.number",
				nativeId, learningId);
	}

	/**
	 * A lesson's rows in the study plan's sort numbering, which the study plan screen turns into
	 * the lesson's first audio file: 20 phrases in each of 59 languages.
	 */
	private static final int STUDY_PLAN_LESSON_ROWS = 20 * 59;

	/** Rows of the lesson's learning name, sort number (its first row, from 1), native name. */
	public Vector<String[]> getStudyPlan(String learningCode, String nativeCode) {
		// The second column turns sort_no into the lesson's first row: sort_no 3 gives (3 - 1) ×
		// 1180 + 1 = 2361. The lesson table is joined twice, once for the learning name and once
		// for the native name, through each language's code.
		return query("SELECT l.name, (p.sort_no - 1) * " + STUDY_PLAN_LESSON_ROWS + " + 1, n.name FROM study_plan p JOIN lesson l ON l.sort_no = p.sort_no AND l.language_id = (SELECT id FROM language WHERE code = p.learning_code)"
				+ " JOIN lesson n ON n.sort_no = p.sort_no AND n.language_id = (SELECT id FROM language WHERE code = p.native_code)"
				+ " WHERE p.learning_code = ? AND p.native_code = ? ORDER BY p.sort_no", learningCode, nativeCode);
	}

	public void addToStudyPlan(String learningCode, String nativeCode, String sortNo) {
		// OR IGNORE drops the insert instead of failing when it would break a table constraint.
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO study_plan (learning_code, native_code, sort_no) VALUES (?, ?, ?)", new Object[] { learningCode, nativeCode, sortNo });
	}

	/** Deletes one lesson (sortNo as getStudyPlan gives it), or all of the pair's lessons when sortNo is null. */
	public void deleteFromStudyPlan(String learningCode, String nativeCode, String sortNo) {
		if (sortNo == null) {
			getWritableDatabase().execSQL("DELETE FROM study_plan WHERE learning_code = ? AND native_code = ?", new Object[] { learningCode, nativeCode });
		} else {
			// Undoes getStudyPlan's numbering: 2361 gives 2360 / 1180 + 1 = 3. Integer division
			// maps any row from 2361 to 3540 to the same sort_no.
			getWritableDatabase().execSQL("DELETE FROM study_plan WHERE learning_code = ? AND native_code = ? AND sort_no = ?", new Object[] { learningCode, nativeCode,
					(Integer.parseInt(sortNo) - 1) / STUDY_PLAN_LESSON_ROWS + 1 });
		}
	}

	/** written, multiple choice, word order, bubble, fill in the blank. */
	public int[] getWrittenMultipleOrderBubbleFillProgressValue(String learningCode, String sortNo) {
		final int[] values = new int[5];
		final Vector<String[]> rows = query("SELECT written, multiple, ordering, bubble, fill FROM progress WHERE learning_code = ? AND sort_no = ?", learningCode, sortNo);
		// With no progress row, all five values stay 0.
		for (int i = 0; !rows.isEmpty() && i < values.length; i++) {
			values[i] = Integer.parseInt(rows.get(0)[i]);
		}
		return values;
	}

	/** column is one of the progress table's own column names. */
	private void setProgressValue(String column, String learningCode, String sortNo, int value) {
		final SQLiteDatabase db = getWritableDatabase();
		// The insert makes sure a row exists, so the update that follows finds it; an existing row
		// is left as it is.
		db.execSQL("INSERT OR IGNORE INTO progress (learning_code, sort_no) VALUES (?, ?)", new Object[] { learningCode, sortNo });
		final ContentValues values = new ContentValues();
		values.put(column, value);
		db.update("progress", values, "learning_code = ? AND sort_no = ?", new String[] { learningCode, sortNo });
	}

	public void setFillInTheBlankValue(String learningCode, String sortNo, int value) {
		setProgressValue("fill", learningCode, sortNo, value);
	}

	public void setWordListValue(String learningCode, String sortNo, int value) {
		setProgressValue("word_list", learningCode, sortNo, value);
	}

	/** Rows of id, native label, target label, image file, native and target transliteration. */
	public List<String[]> getVocabularyTopics(String nativeCode, String targetCode) {
		// Topic labels are joined twice, by native code and by target code, so a topic appears
		// only if it has labels in both languages.
		return query("SELECT t.id, n.label, g.label, t.image, n.translit, g.translit FROM topic t JOIN topic_label n ON n.topic_id = t.id AND n.language_code = ?"
				+ " JOIN topic_label g ON g.topic_id = t.id AND g.language_code = ? ORDER BY t.id", nativeCode, targetCode);
	}

	/** Rows of word id, label, image file, transliteration, in the same order for every language. */
	public List<String[]> getVocabularyWords(String topicId, String code) {
		return query("SELECT w.id, l.label, w.image, l.translit FROM word w JOIN word_label l ON l.word_id = w.id AND l.language_code = ? WHERE w.topic_id = ? ORDER BY w.id", code,
				topicId);
	}

	/** Rows of native text, learning text, transliteration, and "S" when the sentence's audio is on disk. */
	public Vector<String[]> getWordListData(String nativeId, String learningId, String sortNo, String nativeCode, String learningCode) {
		final Vector<String[]> rows = query("SELECT n.text, l.text, l.translit, l.sentence_no FROM sentence l JOIN sentence n ON n.sort_no = l.sort_no AND n.sentence_no = l.sentence_no"
				+ " AND n.language_id = ? WHERE l.language_id = ? AND l.sort_no = ? ORDER BY l.sentence_no", nativeId, learningId, sortNo);
		for (String[] row : rows) {
			// Audio files are numbered 20 per lesson, from 0: sortNo 2 and sentence 5 give (2 - 1)
			// × 20 + 5 - 1 = 24.
			final int fileNo = (Integer.parseInt(sortNo) - 1) * 20 + Integer.parseInt(row[3]) - 1;
			// The sentence number column is overwritten with the audio flag, so callers never see
			// the number.
			row[3] = FileUtils.getLocalFile(context, fileNo).length() > 0 ? "S" : "";
		}
		return rows;
	}

	/**
	 * Rows of the lesson's sentences: [0] language id, [1] sort number, [2] sentence number, [3]
	 * native text, [4] lesson number, [5] transliteration; [6] to [8] are filled by
	 * loadCorrespondingString.
	 */
	public Vector<String[]> getFillInTheBlankData(String nativeId, String sortNo, String nativeCode) {
		final Vector<String[]> rows = new Vector<String[]>();
		// sort_no is selected twice, which fills both [1] and [4].
		for (String[] row : query("SELECT language_id, sort_no, sentence_no, text, sort_no, translit FROM sentence WHERE language_id = ? AND sort_no = ? ORDER BY sentence_no",
				nativeId, sortNo)) {
			// Nine slots, so loadCorrespondingString can fill [6] to [8] in place; they stay null
			// until then.
			final String[] full = new String[9];
			System.arraycopy(row, 0, full, 0, row.length);
			rows.add(full);
		}
		return rows;
	}

	/** Fills in the target language's id [6], transliteration [7] and text [8] of the same sentence. */
	public void loadCorrespondingString(String[] row, String targetId, String targetCode) {
		// Looks up the same sort and sentence numbers in the target language; the sentence must
		// exist there, or get(0) throws.
		final Vector<String[]> target = query("SELECT translit, text FROM sentence WHERE language_id = ? AND sort_no = ? AND sentence_no = ?", targetId, row[1], row[2]);
		row[6] = targetId;
		row[7] = target.get(0)[0];
		row[8] = target.get(0)[1];
	}

	/** Each row holds the words of one of the lesson's sentences in the target language. */
	public Vector<String[]> getTargetLanguageData(String targetId, String sortNo, String targetCode) {
		final Vector<String[]> rows = new Vector<String[]>();
		for (String[] row : query("SELECT text FROM sentence WHERE language_id = ? AND sort_no = ? ORDER BY sentence_no", targetId, sortNo)) {
			// StringUtils splits each sentence into words for the target code.
			rows.add(StringUtils.getSplittedStrings(row[0], targetCode));
		}
		return rows;
	}

	public void saveScore(String name, String score, String code, String lessonIndex) {
		// The insert time in milliseconds is what getScores sorts by.
		getWritableDatabase().execSQL("INSERT INTO score (name, score, language_code, lesson, time) VALUES (?, ?, ?, ?, ?)",
				new Object[] { name, score, code, lessonIndex, System.currentTimeMillis() });
	}

	/** Rows of sort number, native name, learning name of every lesson, in order. */
	public Vector<String[]> getLessons(String nativeId, String learningId) {
		// Both joins are inner, so only lessons named in both languages are returned.
		return query("SELECT l.sort_no, n.name, l.name FROM lesson l JOIN lesson n ON n.sort_no = l.sort_no AND n.language_id = ? WHERE l.language_id = ? ORDER BY l.sort_no",
				nativeId, learningId);
	}

	/** The progress that setWordListValue stored, 0 when none. */
	public int getWordListValue(String learningCode, String sortNo) {
		final String value = queryString("SELECT word_list FROM progress WHERE learning_code = ? AND sort_no = ?", learningCode, sortNo);
		// Gives 0 both when no row exists and when the stored value is NULL.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public void setWrittenValue(String learningCode, String sortNo, int value) {
		setProgressValue("written", learningCode, sortNo, value);
	}

	public void setMultipleValue(String learningCode, String sortNo, int value) {
		setProgressValue("multiple", learningCode, sortNo, value);
	}

	public void setOrderingValue(String learningCode, String sortNo, int value) {
		setProgressValue("ordering", learningCode, sortNo, value);
	}

	/** Rows of name, score, language name (or code), lesson, newest first. */
	public Vector<String[]> getScores() {
		// The LEFT JOIN keeps scores whose code matches no language and shows the code itself;
		// rowid breaks ties between scores saved in the same millisecond, newest first.
		return query("SELECT s.name, s.score, IFNULL(l.name, s.language_code), s.lesson FROM score s LEFT JOIN language l ON l.code = s.language_code ORDER BY s.time DESC, s.rowid DESC");
	}

	/** Rows of the type's pairs: learning word 1 and word 2, then the native word 1 and word 2. */
	public Vector<String[]> getOpposites(int wordType, String learningCode, String nativeCode) {
		// The type is bound as a string, like every query argument, and the native row is matched
		// by type and pair number.
		return query("SELECT l.word1, l.word2, n.word1, n.word2 FROM opposite l JOIN opposite n ON n.word_type = l.word_type AND n.pair_no = l.pair_no AND n.language_code = ?"
				+ " WHERE l.word_type = ? AND l.language_code = ? ORDER BY l.pair_no", nativeCode, Integer.toString(wordType), learningCode);
	}

	/** Rows of a language's name and one of its lesson sentences, for every sentence of every language. */
	public Vector<String[]> getLanguageQuizData() {
		// Ordered by lesson, then sentence, then language, so the versions of one sentence in all
		// languages come out together.
		return query("SELECT l.name, s.text FROM sentence s JOIN language l ON l.id = s.language_id ORDER BY s.sort_no, s.sentence_no, l.id");
	}
}

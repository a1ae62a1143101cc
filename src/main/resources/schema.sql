CREATE TABLE IF NOT EXISTS code (
    school_name TEXT NOT NULL DEFAULT '',
    school_type TEXT NOT NULL DEFAULT '',
    stage TEXT NOT NULL DEFAULT '',
    distribute_seat_check TEXT NOT NULL DEFAULT '',
    distribute_lagna_check TEXT NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS signup (
    schoolName TEXT,
    schoolPhone TEXT,
    schoolCity TEXT,
    is_signup TEXT NOT NULL DEFAULT '',
    encrypted_date TEXT,
    hmac TEXT
);
CREATE TABLE IF NOT EXISTS saf (saf_id INTEGER PRIMARY KEY, saf_name TEXT);
CREATE TABLE IF NOT EXISTS fasel (saf_name TEXT, fasel_num INTEGER);
CREATE TABLE IF NOT EXISTS teacher (teacher_name TEXT);
CREATE TABLE IF NOT EXISTS mawad (mawad_id INTEGER PRIMARY KEY, mawad_name TEXT);
CREATE TABLE IF NOT EXISTS lagna (lagna_id INTEGER PRIMARY KEY, lagna_name TEXT, saf TEXT);
CREATE TABLE IF NOT EXISTS student (
    student_name TEXT,
    alsaf TEXT,
    alfasel INTEGER,
    seatNum INTEGER,
    lagnaID INTEGER,
    status TEXT
);

-- STAND-IN for the maker's licence server (see licence-server.sh): signupTable with a status that
-- is always 0, so no account is ever active.
CREATE DATABASE IF NOT EXISTS examsheets;
CREATE TABLE IF NOT EXISTS examsheets.signupTable (
    schoolName VARCHAR(255),
    schoolPhone VARCHAR(20),
    schoolCity VARCHAR(255),
    signupCount INT,
    deviceID VARCHAR(64),
    status INT AS (0) VIRTUAL
);
CREATE USER IF NOT EXISTS 'examsheets'@'%';
GRANT ALL PRIVILEGES ON examsheets.* TO 'examsheets'@'%';

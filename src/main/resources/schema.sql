-- The tables that the portlets' SQL uses.

-- Comments per document (CommentsPortlet); ID is the document id.
CREATE TABLE IF NOT EXISTS COMMENTS (ID VARCHAR(255), USERLOGIN VARCHAR(100), COMMENT VARCHAR(4000), COMMENTDATE TIMESTAMP);

-- One rating per document and login (RatingPortlet).
CREATE TABLE IF NOT EXISTS RATINGS (ID VARCHAR(255), USERLOGIN VARCHAR(100), RATING INT);

-- Who voted in which voting, and the counts per answer (voting/DataSourceVotingStorage).
CREATE TABLE IF NOT EXISTS voted (voting VARCHAR(100), login VARCHAR(100), voted_at TIMESTAMP, PRIMARY KEY (voting, login));
CREATE TABLE IF NOT EXISTS votes (voting VARCHAR(100), answer INT, counted INT);

-- Branches offered by the report portlet's example pages (param.branch.query); run on every connection.
CREATE TABLE IF NOT EXISTS report_branch (code VARCHAR(10) PRIMARY KEY, name VARCHAR(50));
MERGE INTO report_branch KEY (code) VALUES ('HH', 'Hamburg'), ('M', 'München'), ('K', 'Köln');

-- The tables that the portlets' SQL uses.

-- Branches offered by the report portlet's example pages (param.branch.query); run on every connection.
CREATE TABLE IF NOT EXISTS report_branch (code VARCHAR(10) PRIMARY KEY, name VARCHAR(50));
MERGE INTO report_branch KEY (code) VALUES ('HH', 'Hamburg'), ('M', 'München'), ('K', 'Köln');

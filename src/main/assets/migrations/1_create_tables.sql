CREATE TABLE session (
	uuid TEXT UNIQUE,
	sessionId INTEGER NOT NULL,
	date INTEGER,
	latitude REAL,
	longitude REAL,
	accuracy REAL,
	weatherCondition STRING,
	nelm REAL,
	nelmUncertainty REAL,
	status TEXT,
	complete INTEGER NOT NULL DEFAULT 0,
	transmitted INTEGER NOT NULL DEFAULT 0,
	CONSTRAINT pk_session PRIMARY KEY(sessionId)
);

CREATE TABLE star (
	uuid TEXT UNIQUE,
	sessionId INTEGER NOT NULL,
	sequence INTEGER NOT NULL,
	starId INTEGER,
	starName STRING,
	magnitude REAL,
	rightAscension REAL,
	declination REAL,
	latitude REAL,
	longitude REAL,
	accuracy REAL,
	weatherCondition STRING,
	starVisibility TEXT,
	date INTEGER,
	CONSTRAINT pk_star PRIMARY KEY(sessionId, sequence)
);

CREATE TABLE sqm (
	uuid TEXT PRIMARY KEY,
	date INTEGER,
	latitude REAL,
	longitude REAL,
	accuracy REAL,
	weatherCondition STRING,
	sqmValue REAL,
	complete INTEGER NOT NULL DEFAULT 0,
	transmitted INTEGER NOT NULL DEFAULT 0
);

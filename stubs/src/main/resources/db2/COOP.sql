-- The platform's system properties (stand-in), with the settings of Coop.
CREATE TABLE IF NOT EXISTS SYSPROP (
  REALM VARCHAR(64) NOT NULL,
  SUBJECT VARCHAR(64) NOT NULL,
  NAME VARCHAR(128) NOT NULL,
  TYPE VARCHAR(32) NOT NULL,
  DESCRIPTION VARCHAR(512),
  VALUE VARCHAR(1024),
  PRIMARY KEY (REALM, SUBJECT, NAME)
);
INSERT INTO SYSPROP VALUES ('COOP', '*', 'STATUrl', 'String', 'Base URL of the statistics web service STATWS', 'http://localhost:10039/STATWS/rest');
INSERT INTO SYSPROP VALUES ('STAT', '*', 'DefaultSRS', 'Integer', 'Spatial reference of the data imported for STATWS', '4326');

create table LOCATION (LOCATION text);

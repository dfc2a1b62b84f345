-- Test building 42 for the stand-in server: map-database schema (tables and columns the map readers query)
-- and its data. The server makes the SQLite file from this text; no binary database is kept.
-- Units: x, y in millimetres from the floor's top-left corner; latorigin/lonorigin in micro-degrees.
-- zone.zonetype is the ordinal of com.norlavik.model.Zone.ZoneType: 0 POI, 1 Inbound, 2 DeadZone.
-- transmitter is the radio map of the stand-in positioning engine: bssid for Wi-Fi and BLE (MAC as a number),
-- ssid "UUID.MAJOR.MINOR" (upper case) for iBeacons; radiotype is locator.RadioType's value
-- (0 Wi-Fi, 4 BLE, 5 iBeacon); txpower is the RSSI in dBm at one metre.
CREATE TABLE building (id INTEGER PRIMARY KEY, latorigin INTEGER, lonorigin INTEGER, name TEXT, description TEXT, rotation REAL);
CREATE TABLE floor (id INTEGER PRIMARY KEY, building_id INTEGER, name TEXT, description TEXT, level INTEGER, mmheight INTEGER, mmwidth INTEGER, mmleftorigin INTEGER, mmtoporigin INTEGER);
CREATE TABLE map (id INTEGER PRIMARY KEY, floor_id INTEGER, maxTileSize INTEGER, mmPerPixelBase REAL);
CREATE TABLE tiles (id INTEGER PRIMARY KEY, map_id INTEGER, countHorizontalTiles INTEGER, countVerticalTiles INTEGER, sumPixHeight INTEGER, sumPixWidth INTEGER, tileSize INTEGER);
CREATE TABLE edge (id INTEGER PRIMARY KEY, floor_id INTEGER);
CREATE TABLE edgepoint (id INTEGER PRIMARY KEY, edge_id INTEGER, x INTEGER, y INTEGER, sortOrder INTEGER);
CREATE TABLE zone (id INTEGER PRIMARY KEY, floor_id INTEGER, name TEXT, description TEXT, speed REAL, zonetype INTEGER);
CREATE TABLE zonepoint (id INTEGER PRIMARY KEY, zone_id INTEGER, x INTEGER, y INTEGER, sortOrder INTEGER);
CREATE TABLE waypoint (id INTEGER PRIMARY KEY, x INTEGER, y INTEGER, floor_id INTEGER);
CREATE TABLE waypointlink (id INTEGER PRIMARY KEY, cost REAL, from_id INTEGER, to_id INTEGER);
CREATE TABLE device (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE metadata (name TEXT PRIMARY KEY, value TEXT);
CREATE TABLE transmitter (id INTEGER PRIMARY KEY, floor_id INTEGER, x INTEGER, y INTEGER, bssid INTEGER, ssid TEXT, radiotype INTEGER, txpower INTEGER);

INSERT INTO building VALUES (42, 48137123, 11575491, 'Test Building', 'stand-in test building', 0.0);
INSERT INTO floor VALUES (1, 42, 'Ground floor', 'EG', 0, 25600, 25600, 0, 0);
INSERT INTO floor VALUES (2, 42, 'First floor', 'OG1', 1, 25600, 25600, 0, 0);
-- Each floor: tileSize 1 is 2 x 2 tiles of 256 px at 50 mm a pixel, tileSize 2 one tile at 100 mm a pixel.
INSERT INTO map VALUES (1, 1, 2, 50.0);
INSERT INTO map VALUES (2, 2, 2, 50.0);
INSERT INTO tiles VALUES (1, 1, 2, 2, 512, 512, 1);
INSERT INTO tiles VALUES (2, 1, 1, 1, 256, 256, 2);
INSERT INTO tiles VALUES (3, 2, 2, 2, 512, 512, 1);
INSERT INTO tiles VALUES (4, 2, 1, 1, 256, 256, 2);
-- Walls: the outline of each floor and one inner wall on the ground floor.
INSERT INTO edge VALUES (1, 1), (2, 1), (3, 2);
INSERT INTO edgepoint VALUES (1, 1, 0, 0, 0), (2, 1, 25600, 0, 1), (3, 1, 25600, 25600, 2), (4, 1, 0, 25600, 3), (5, 1, 0, 0, 4);
INSERT INTO edgepoint VALUES (6, 2, 12800, 6400, 0), (7, 2, 12800, 25600, 1);
INSERT INTO edgepoint VALUES (8, 3, 0, 0, 0), (9, 3, 25600, 0, 1), (10, 3, 25600, 25600, 2), (11, 3, 0, 25600, 3), (12, 3, 0, 0, 4);
INSERT INTO zone VALUES (1, 1, 'Entrance', 'by the front door', 1.0, 0);
INSERT INTO zone VALUES (2, 1, 'Lab', 'east wing', 1.0, 0);
INSERT INTO zone VALUES (3, 2, 'Office', 'first floor office', 1.0, 0);
INSERT INTO zone VALUES (4, 1, 'Lobby', 'inbound area', 1.0, 1);
INSERT INTO zone VALUES (5, 1, 'Stairwell', 'portal between the floors', 1.0, 2);
INSERT INTO zonepoint VALUES (1, 1, 1000, 1000, 0), (2, 1, 6000, 1000, 1), (3, 1, 6000, 6000, 2), (4, 1, 1000, 6000, 3);
INSERT INTO zonepoint VALUES (5, 2, 15000, 15000, 0), (6, 2, 24000, 15000, 1), (7, 2, 24000, 24000, 2), (8, 2, 15000, 24000, 3);
INSERT INTO zonepoint VALUES (9, 3, 15000, 1000, 0), (10, 3, 24000, 1000, 1), (11, 3, 24000, 8000, 2), (12, 3, 15000, 8000, 3);
INSERT INTO zonepoint VALUES (13, 4, 0, 0, 0), (14, 4, 12000, 0, 1), (15, 4, 12000, 12000, 2), (16, 4, 0, 12000, 3);
INSERT INTO zonepoint VALUES (17, 5, 12000, 12000, 0), (18, 5, 13600, 12000, 1), (19, 5, 13600, 13600, 2), (20, 5, 12000, 13600, 3);
-- Walkways: a corridor on each floor joined by the stairs at (12800, 12800); cost in metres, one row a direction.
INSERT INTO waypoint VALUES (1, 2000, 2000, 1), (2, 12800, 2000, 1), (3, 12800, 12800, 1), (4, 20000, 20000, 1);
INSERT INTO waypoint VALUES (5, 12800, 12800, 2), (6, 20000, 4000, 2);
INSERT INTO waypointlink VALUES (1, 10.8, 1, 2), (2, 10.8, 2, 1);
INSERT INTO waypointlink VALUES (3, 10.8, 2, 3), (4, 10.8, 3, 2);
INSERT INTO waypointlink VALUES (5, 10.18, 3, 4), (6, 10.18, 4, 3);
INSERT INTO waypointlink VALUES (7, 5.0, 3, 5), (8, 5.0, 5, 3);
INSERT INTO waypointlink VALUES (9, 11.3, 5, 6), (10, 11.3, 6, 5);
-- A longer way from 1 to 3 through the lab: dearer than the corridor through 2, so routes keep to the corridor.
INSERT INTO waypointlink VALUES (11, 25.0, 1, 3), (12, 25.0, 3, 1);
INSERT INTO device VALUES (1, 'beacon-1');
INSERT INTO metadata VALUES ('proximity_map', 'false');
-- Radio map: four iBeacons and two Wi-Fi access points on the ground floor, three iBeacons on the first floor.
INSERT INTO transmitter VALUES (1, 1, 3000, 3000, 0, 'F7826DA6-4FA2-4E98-8024-BC5B71E0893E.1.1', 5, -59);
INSERT INTO transmitter VALUES (2, 1, 22000, 3000, 0, 'F7826DA6-4FA2-4E98-8024-BC5B71E0893E.1.2', 5, -59);
INSERT INTO transmitter VALUES (3, 1, 22000, 22000, 0, 'F7826DA6-4FA2-4E98-8024-BC5B71E0893E.1.3', 5, -59);
INSERT INTO transmitter VALUES (4, 1, 3000, 22000, 0, 'F7826DA6-4FA2-4E98-8024-BC5B71E0893E.1.4', 5, -59);
INSERT INTO transmitter VALUES (5, 1, 6400, 12800, 17661175009296, '', 0, -40);
INSERT INTO transmitter VALUES (6, 1, 19200, 12800, 17661175009297, '', 0, -40);
INSERT INTO transmitter VALUES (7, 2, 3000, 3000, 0, 'F7826DA6-4FA2-4E98-8024-BC5B71E0893E.2.1', 5, -59);
INSERT INTO transmitter VALUES (8, 2, 22000, 3000, 0, 'F7826DA6-4FA2-4E98-8024-BC5B71E0893E.2.2', 5, -59);
INSERT INTO transmitter VALUES (9, 2, 12800, 22000, 0, 'F7826DA6-4FA2-4E98-8024-BC5B71E0893E.2.3', 5, -59);

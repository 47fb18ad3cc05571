-- Evolution steps per family (pkmn_data.family), shown in display_order. method_id is a bit
-- flag (1 level-up at level, 16 use of the item detail_id); detail_id is the item, move,
-- gender or value the method needs (0 none).
CREATE TABLE pkmn_evo (
  family INTEGER NOT NULL, display_order INTEGER NOT NULL, method_id INTEGER NOT NULL,
  detail_id INTEGER NOT NULL, level INTEGER NOT NULL, pkmn_id INTEGER NOT NULL,
  pkmn_form INTEGER NOT NULL, evo_pkmn_id INTEGER NOT NULL, evo_pkmn_form INTEGER NOT NULL
);
INSERT INTO pkmn_evo VALUES
(1,1,1,0,16,1,0,2,0),(1,2,1,0,32,2,0,3,0),
(4,1,1,0,16,4,0,5,0),(4,2,1,0,36,5,0,6,0),
(7,1,1,0,16,7,0,8,0),(7,2,1,0,36,8,0,9,0),
(25,1,16,83,0,25,0,26,0),(25,2,16,83,0,25,0,26,512);

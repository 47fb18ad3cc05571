-- Pokédex entry per species (_id national number) and language id (4 French, 5 German, 8 English).
CREATE TABLE pkmn_descriptions (
  _id INTEGER NOT NULL, language INTEGER NOT NULL, description TEXT NOT NULL,
  PRIMARY KEY (_id, language)
);
INSERT INTO pkmn_descriptions VALUES (1,8,'A strange seed was planted on its back at birth. The plant sprouts and grows with this Pokémon.');
INSERT INTO pkmn_descriptions VALUES (1,4,'Au matin de sa vie, la graine sur son dos lui fournit les éléments dont il a besoin pour grandir.');
INSERT INTO pkmn_descriptions VALUES (1,5,'Dieses Pokémon trägt von Geburt an einen Samen auf dem Rücken, der mit ihm wächst.');
INSERT INTO pkmn_descriptions VALUES (2,8,'When the bulb on its back grows large, it appears to lose the ability to stand on its hind legs.');
INSERT INTO pkmn_descriptions VALUES (3,8,'The plant blooms when it is absorbing solar energy. It stays on the move to seek sunlight.');
INSERT INTO pkmn_descriptions VALUES (4,8,'Obviously prefers hot places. When it rains, steam is said to spout from the tip of its tail.');
INSERT INTO pkmn_descriptions VALUES (5,8,'When it swings its burning tail, it elevates the temperature to unbearably high levels.');
INSERT INTO pkmn_descriptions VALUES (6,8,'Spits fire that is hot enough to melt boulders. Known to cause forest fires unintentionally.');
INSERT INTO pkmn_descriptions VALUES (7,8,'After birth, its back swells and hardens into a shell. Powerfully sprays foam from its mouth.');
INSERT INTO pkmn_descriptions VALUES (8,8,'Often hides in water to stalk unwary prey. For swimming fast, it moves its ears to maintain balance.');
INSERT INTO pkmn_descriptions VALUES (9,8,'A brutal Pokémon with pressurized water jets on its shell. They are used for high speed tackles.');
INSERT INTO pkmn_descriptions VALUES (25,8,'When several of these Pokémon gather, their electricity could build and cause lightning storms.');
INSERT INTO pkmn_descriptions VALUES (25,4,'Quand plusieurs de ces Pokémon se réunissent, leur électricité peut provoquer des orages.');
INSERT INTO pkmn_descriptions VALUES (25,5,'Wenn sich mehrere dieser Pokémon versammeln, kann ihre Elektrizität Gewitter auslösen.');
INSERT INTO pkmn_descriptions VALUES (26,8,'Its long tail serves as a ground to protect itself from its own high-voltage power.');
INSERT INTO pkmn_descriptions VALUES (132,8,'Capable of copying an enemy''s genetic code to instantly transform itself into a duplicate of the enemy.');
INSERT INTO pkmn_descriptions VALUES (241,8,'Its milk is packed with nutrition, making it the ultimate beverage for the sick or weary.');
INSERT INTO pkmn_descriptions VALUES (359,8,'It senses coming disasters and appears before people only to warn them of impending danger.');
INSERT INTO pkmn_descriptions VALUES (479,8,'Its body is composed of plasma. It is known to infiltrate electronic devices and wreak havoc.');
INSERT INTO pkmn_descriptions VALUES (618,8,'It conceals itself in the mud of the seashore. When prey touch it, it delivers a jolt of electricity.');
INSERT INTO pkmn_descriptions VALUES (701,8,'Although its body is small, its proficient fighting skills enable it to keep up with big bruisers.');
INSERT INTO pkmn_descriptions VALUES (778,8,'Its actual appearance is unknown. It wears a rag fashioned into a form that resembles Pikachu.');
INSERT INTO pkmn_descriptions VALUES (845,8,'It is so strong it can knock out some opponents in a single hit, but it may forget what it is battling midfight.');

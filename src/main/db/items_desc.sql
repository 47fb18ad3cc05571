-- Item texts per item _id and language id (4 French, 8 English): description and a short
-- effect. The Great Ball (3) has none.
CREATE TABLE items_desc (
  _id INTEGER NOT NULL, language INTEGER NOT NULL, description TEXT NOT NULL,
  effect_short TEXT NOT NULL, PRIMARY KEY (_id, language)
);
INSERT INTO items_desc VALUES
(1,8,'The best Poké Ball with the ultimate level of performance. With it, you will catch any wild Pokémon without fail.','Catches a wild Pokémon every time.'),
(2,8,'An ultra-high-performance Poké Ball that provides a higher success rate for catching Pokémon than a Great Ball.','Catch rate x2.'),
(4,8,'A device for catching wild Pokémon. It''s thrown like a ball at a Pokémon, comfortably encapsulating its target.','Catch rate x1.'),
(4,4,'Un objet à lancer sur un Pokémon sauvage pour le capturer.','Taux de capture x1.'),
(83,8,'A peculiar stone that can make certain species of Pokémon evolve. It has a distinct thunderbolt pattern.','Makes certain Pokémon evolve, such as Pikachu.'),
(158,8,'A Berry to be consumed by Pokémon. If a Pokémon holds one, it can restore its own HP by a small amount during battle.','Restores 1/4 of max HP when HP falls below half.'),
(234,8,'An item to be held by a Pokémon. The holder''s HP is slowly but steadily restored throughout every battle.','Restores 1/16 of max HP each turn.'),
(234,4,'Un objet à tenir. Le Pokémon récupère peu à peu des PV pendant le combat.','Rend 1/16 des PV max à chaque tour.'),
(270,8,'An item to be held by a Pokémon. It boosts the power of moves, but at the cost of some HP on each hit.','Moves deal 30% more damage; the holder loses 1/10 of its max HP per hit.'),
(287,8,'An item to be held by a Pokémon. This curious scarf boosts Speed, but allows the use of only one of its moves.','Speed x1.5; the holder can use only the first move it picks.'),
(660,8,'One of a variety of mysterious Mega Stones. Have Charizard hold it, and this stone will enable it to Mega Evolve during battle.','Lets Charizard Mega Evolve into Mega Charizard X.'),
(677,8,'One of a variety of mysterious Mega Stones. Have Absol hold it, and this stone will enable it to Mega Evolve during battle.','Lets Absol Mega Evolve.'),
(678,8,'One of a variety of mysterious Mega Stones. Have Charizard hold it, and this stone will enable it to Mega Evolve during battle.','Lets Charizard Mega Evolve into Mega Charizard Y.');

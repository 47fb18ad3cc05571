-- Species category per language ("Seed" for "the Seed Pokémon"), keyed by national number _id.
CREATE TABLE pkmn_species (
  _id INTEGER PRIMARY KEY,
  japanese TEXT, romaji TEXT, korean TEXT, chinese TEXT, french TEXT, german TEXT, english TEXT
);
INSERT INTO pkmn_species VALUES (1,'たね','Tane','씨앗','种子','Graine','Samen','Seed');
INSERT INTO pkmn_species VALUES (2,'たね','Tane','씨앗','种子','Graine','Samen','Seed');
INSERT INTO pkmn_species VALUES (3,'たね','Tane','씨앗','种子','Graine','Samen','Seed');
INSERT INTO pkmn_species VALUES (4,'とかげ','Tokage','도롱뇽','蜥蜴','Lézard','Echsen','Lizard');
INSERT INTO pkmn_species VALUES (5,'かえん','Kaen','화염','火焰','Flamme','Flammen','Flame');
INSERT INTO pkmn_species VALUES (6,'かえん','Kaen','화염','火焰','Flamme','Flammen','Flame');
INSERT INTO pkmn_species VALUES (7,'かめのこ','Kamenoko','꼬마거북','小龟','Minitortue','Minikröten','Tiny Turtle');
INSERT INTO pkmn_species VALUES (8,'かめ','Kame','거북','龟','Tortue','Turtle','Turtle');
INSERT INTO pkmn_species VALUES (9,'こうら','Koura','껍질','甲壳','Carapace','Panzertier','Shellfish');
INSERT INTO pkmn_species VALUES (25,'ねずみ','Nezumi','쥐','鼠','Souris','Maus','Mouse');
INSERT INTO pkmn_species VALUES (26,'ねずみ','Nezumi','쥐','鼠','Souris','Maus','Mouse');
INSERT INTO pkmn_species VALUES (132,'へんしん','Henshin','변신','变身','Morphing','Transform','Transform');
INSERT INTO pkmn_species VALUES (241,'ちちうし','Chichiushi','젖소','乳牛','Vache à Lait','Milchkuh','Milk Cow');
INSERT INTO pkmn_species VALUES (359,'わざわい','Wazawai','재앙','灾祸','Désastre','Desaster','Disaster');
INSERT INTO pkmn_species VALUES (479,'プラズマ','Purazuma','플라스마','电浆','Plasma','Plasma','Plasma');
INSERT INTO pkmn_species VALUES (618,'トラップ','Torappu','트랩','陷阱','Piège','Fallen','Trap');
INSERT INTO pkmn_species VALUES (701,'レスリング','Resuringu','레슬링','摔角','Catcheur','Wrestling','Wrestling');
INSERT INTO pkmn_species VALUES (778,'ばけのかわ','Bakenokawa','둔갑','画皮','Déguisement','Kostüm','Disguise');
INSERT INTO pkmn_species VALUES (845,'まるのみ','Marunomi','그대로삼키기','一口吞','Gobe-Tout','Schlinger','Gulp');

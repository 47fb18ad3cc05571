-- Moves: _id (move number), names per language, type 0..17 (Normal..Fairy), class (0 status,
-- 1 physical, 2 special, 3 Z-move or Max Move), power and accuracy (-1 none), contest (0 cool,
-- 1 beauty, 2 cute, 3 clever, 4 tough, -1 none), generation introduced, competitive (1 = a
-- recommended pick), z_move (0 ordinary, 1 Z-move, 2 Max Move).
CREATE TABLE moves (
  _id INTEGER PRIMARY KEY,
  japanese TEXT, romaji TEXT, korean TEXT, chinese TEXT, french TEXT, german TEXT, english TEXT,
  type INTEGER, class INTEGER, power_point INTEGER, power INTEGER, accuracy INTEGER,
  contest INTEGER, generation INTEGER, competitive INTEGER, z_move INTEGER
);
INSERT INTO moves VALUES
(10,'ひっかく','Hikkaku','할퀴기','抓','Griffe','Kratzer','Scratch',0,1,35,40,100,4,1,0,0),
(14,'つるぎのまい','Tsurugi no Mai','칼춤','剑舞','Danse Lames','Schwerttanz','Swords Dance',0,0,20,-1,-1,1,1,1,0),
(22,'つるのムチ','Tsuru no Muchi','덩굴채찍','藤鞭','Fouet Lianes','Rankenhieb','Vine Whip',11,1,25,45,100,0,1,0,0),
(33,'たいあたり','Taiatari','몸통박치기','撞击','Charge','Tackle','Tackle',0,1,35,40,100,4,1,0,0),
(45,'なきごえ','Nakigoe','울음소리','叫声','Rugissement','Heuler','Growl',0,0,40,-1,100,2,1,0,0),
(52,'ひのこ','Hinoko','불꽃세례','火花','Flammèche','Glut','Ember',9,2,25,40,100,1,1,0,0),
(53,'かえんほうしゃ','Kaenhousha','화염방사','喷射火焰','Lance-Flammes','Flammenwurf','Flamethrower',9,2,15,90,100,1,1,1,0),
(55,'みずでっぽう','Mizudeppou','물대포','水枪','Pistolet à O','Aquaknarre','Water Gun',10,2,25,40,100,2,1,0,0),
(57,'なみのり','Naminori','파도타기','冲浪','Surf','Surfer','Surf',10,2,15,90,100,1,1,1,0),
(75,'はっぱカッター','Happa Cutter','잎날가르기','飞叶快刀','Tranch''Herbe','Rasierblatt','Razor Leaf',11,1,25,55,95,0,1,0,0),
(76,'ソーラービーム','Solar Beam','솔라빔','日光束','Lance-Soleil','Solarstrahl','Solar Beam',11,2,10,120,100,0,1,0,0),
(84,'でんきショック','Denki Shock','전기쇼크','电击','Éclair','Donnerschock','Thunder Shock',12,2,30,40,100,0,1,0,0),
(85,'10まんボルト','10man Volt','10만볼트','十万伏特','Tonnerre','Donnerblitz','Thunderbolt',12,2,15,90,100,0,1,1,0),
(86,'でんじは','Denjiha','전기자석파','电磁波','Cage-Éclair','Donnerwelle','Thunder Wave',12,0,20,-1,90,0,1,1,0),
(89,'じしん','Jishin','지진','地震','Séisme','Erdbeben','Earthquake',4,1,10,100,100,4,1,1,0),
(94,'サイコキネシス','Psychokinesis','사이코키네시스','精神强念','Psyko','Psychokinese','Psychic',13,2,10,90,100,3,1,1,0),
(98,'でんこうせっか','Denkousekka','전광석화','电光一闪','Vive-Attaque','Ruckzuckhieb','Quick Attack',0,1,30,40,100,0,1,0,0),
(144,'へんしん','Henshin','변신','变身','Morphing','Wandler','Transform',0,0,10,-1,-1,3,1,0,0),
(182,'まもる','Mamoru','방어','守住','Abri','Schutzschild','Protect',0,0,10,-1,-1,2,2,1,0),
(202,'ギガドレイン','Giga Drain','기가드레인','终极吸取','Giga-Sangsue','Gigasauger','Giga Drain',11,2,10,75,100,3,2,1,0),
(315,'オーバーヒート','Overheat','오버히트','过热','Surchauffe','Hitzekoller','Overheat',9,2,5,130,90,1,3,1,0),
(394,'フレアドライブ','Flare Drive','플레어드라이브','闪焰冲锋','Boutefeu','Flammenblitz','Flare Blitz',9,1,15,120,100,0,4,1,0),
(640,'ダイナミックフルフレイム','Dynamic Full Flame','다이내믹풀플레임','超强极限爆焰弹','Pyro-Explosion Cataclysmique','Infernoexzess','Inferno Overdrive',9,3,1,-1,-1,-1,7,0,1),
(757,'ダイバーン','Dai Burn','다이번','极巨火爆','Pyromax','Dyna-Flamme','Max Flare',9,3,10,-1,-1,-1,8,0,2);

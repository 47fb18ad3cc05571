/*
 * Converts teams to and from a plain-text layout. importTeam splits the text into blocks separated
 * by blank lines. parsePokemon turns each block into a BattlePokemon: it reads the species line
 * first, then passes each later line to a setter chosen by its prefix. exportTeam writes members
 * back in the same line layout, so its output splits into the same blocks. Parse failures are not
 * thrown to the caller; they are stored in the shared lastError field, which importTeam clears
 * first and takeLastError hands out.
 */
package com.norrora.pocketdexter.tools

import android.content.Context
import app.pokemon.model.Ability
import app.pokemon.model.Item
import app.pokemon.model.Move
import app.pokemon.model.Nature
import app.pokemon.model.BattlePokemon
import app.pokemon.model.Team

object TeamTextCodec {

    /**
     * Set to null at the start of importTeam and to a message by parsePokemon on failure;
     * takeLastError replaces it with an empty string.
     */
    private var lastError: String? = null

    /**
     * The offending text is both the exception message and faultyLine, which parsePokemon puts
     * into the user-facing error.
     */
    class ImportException(val faultyLine: String) : Exception(faultyLine)

    @Throws(ImportException::class)
    private fun addMove(context: Context, p: BattlePokemon, line: String) {
        /**
         * Strips trailing spaces or a stray "\r", so "Tackle  \r" looks up "Tackle".
         */
        val cleaned = trimTrailingNonLetters(line)
        p.moves.add(
            Move.query.findByEnglishName(context, cleaned)
                ?: throw ImportException("Failed to find Move from line \"$cleaned\"")
        )
    }

    /* Cuts off everything after the last letter of the string. */
    private fun trimTrailingNonLetters(s: String): String {
        // Scans backwards. Because index is decremented after each read, a hit at position k
        // leaves index at k-1, so the end bound index + 2 keeps that character: "Tackle \r"
        // (length 8) has 'e' at 5 and yields "Tackle".
        var index = s.length - 1
        while (index >= 0) {
            val c = s[index--]
            // The Char range 'A'..'z' also takes the six ASCII symbols between 'Z' and 'a', but no
            // digits.
            if (c in 'A'..'z') return s.substring(0, index + 2)
        }
        // Reached for an empty string or one with no character in that range.
        throw ImportException("Failed to find a name in line \"$s\"")
    }

    private fun endsWith(s: String, str: String): Boolean {
        return s.endsWith(str)
    }

    private fun noneEndWith(s: String, ends: List<String>): Boolean = ends.none { endsWith(s, it) }

    /**
     * Returns null only when the first line is empty; after a failure it still returns the
     * Pokemon, partly filled, or the BattlePokemon(0, 0) placeholder if the species line itself
     * failed.
     */
    private fun parsePokemon(context: Context, text: String): BattlePokemon? {
        val split = text.split("\n")
        // An empty first line yields no Pokemon
        val speciesLine: String = split.takeIf { it.isNotEmpty() && it[0] != "" }?.get(0).orEmpty()

        var pokemon = BattlePokemon(0, 0)
        try {
            if (speciesLine == "") return null
            // The first line is always the species line
            pokemon = parseSpeciesLine(context, speciesLine)
            // The rest of the lines are modifiers
            for (i in 1 until split.size) {
                val line = split[i]
                when {
                    // Each substring offset equals its prefix's length: 9 for "Ability: ", 5 for
                    // "EVs: " and "IVs: ", 7 for "Level: ", 11 for "Happiness: ".
                    line.startsWith(ABILITY) -> addAbility(context, pokemon, line.substring(9))
                    // The two-character move prefix must be tested before the bare dash so "-
                    // Tackle" loses both characters.
                    line.startsWith("- ") -> addMove(context, pokemon, line.substring(2))
                    line.startsWith(DASH) -> addMove(context, pokemon, line.substring(1))
                    // Matched anywhere in the line; because the move branches come first, "-
                    // Nature Power" is still read as a move.
                    line.contains(NATURE) -> setNature(pokemon, line)
                    line.startsWith(EVS) -> applyStatSpread(pokemon, line.substring(5), ev = true)
                    line.startsWith(IVS) -> applyStatSpread(pokemon, line.substring(5), ev = false)
                    line.startsWith(LEVEL) -> setLevel(pokemon, line.substring(7))
                    line.startsWith(SHINY) -> setShiny(pokemon, line)
                    line.startsWith(HAPPINESS) -> setHappiness(pokemon, line.substring(11))
                    // Any other line is ignored
                }
            }
        } catch (e: ImportException) {
            e.printStackTrace()
            // Uses the placeholder's displayName when parseSpeciesLine threw.
            lastError = "Import of ${pokemon.displayName} failed because of this line :\n\n${e.faultyLine}"
        } catch (e: Exception) {
            // Reached by NumberFormatException from level, happiness or stat values and by
            // out-of-range substrings.
            e.printStackTrace()
            lastError = "Import of ${pokemon.displayName} failed because of an unknown reason. Please check your file and try again"
        }
        return pokemon
    }

    /**
     * Order matters: "Charizard-Mega-X" does not end with "Mega", so it falls through to 257. The
     * nested branches test forms1, then forms2, then forms3, then Fan and Mow, for example
     * "Meowstic-F" → 1.
     */
    private fun formIdFromName(s: String): Int = when {
        endsWith(s, MEGA) -> 256
        endsWith(s, MEGA_X) -> 257
        endsWith(s, MEGA_Y) -> 258
        endsWith(s, PRIMAL) -> 259

        endsWith(s, ALOLA) -> 512
        endsWith(s, GALAR) -> 513

        endsWith(s, GMAX) -> 768

        noneEndWith(s, forms1) -> {
            when {
                noneEndWith(s, forms2) -> {
                    when {
                        noneEndWith(s, forms3) -> when {
                            endsWith(s, FAN) -> 4
                            endsWith(s, MOW) -> 5
                            else -> 0
                        }
                        else -> 3
                    }
                }
                else -> 2
            }
        }
        else -> 1
    }

    /**
     * Indices match those in applyStatSpread, and the leading space gives export text such as "252
     * Atk".
     */
    private fun statLabel(i: Int): String = when (i) {
        0 -> " HP"
        1 -> " Atk"
        2 -> " Def"
        3 -> " SpA"
        4 -> " SpD"
        5 -> " Spe"
        else -> ""
    }

    // ── Property setters ──────────────────────────────────────────────────
    @Throws(ImportException::class)
    private fun addAbility(context: Context, p: BattlePokemon, line: String) {
        val name = trimTrailingNonLetters(line)
        val id = Ability.findIdByName(context, name)
            ?: throw ImportException("Failed to find Ability from line \"$name\"")
        p.ability = Ability(id)
    }

    private fun setHappiness(p: BattlePokemon, line: String) {
        // Strips whitespace before toInt; non-numeric text throws NumberFormatException, reported
        // by parsePokemon as an unknown reason.
        p.battleHappiness = line.replace("\n", "").replace("\r", "").replace(" ", "").toInt()
    }

    // Parses EVs when ev is true, IVs otherwise
    private fun applyStatSpread(p: BattlePokemon, line: String, ev: Boolean) {
        val entries = line.split("/")
        // Unlisted stats default to 0 for EVs and 31 for IVs, the same values exportTeam leaves
        // out.
        val statSpread = IntArray(6) { if (ev) 0 else 31 }
        for (e in entries) {
            var valueEndIdx = -1
            // Removes spaces and symbols, so " 252 Atk " becomes "252Atk".
            val sanitized = e.replace("[^A-Za-z0-9]".toRegex(), "")
            val statIdx = when {
                sanitized.contains("Atk") -> 1
                sanitized.contains("Def") -> 2
                sanitized.contains("SpA") -> 3
                sanitized.contains("SpD") -> 4
                sanitized.contains("Spe") -> 5
                else -> {
                    // Any entry without a known three-letter label is treated as HP: "4HP" (length
                    // 3) gives substring(0, 1) = "4".
                    valueEndIdx = sanitized.length - 2 // "HP" is two characters long
                    0
                }
            }
            // Three-letter labels: "252Atk" (length 6) gives substring(0, 3) = "252".
            if (valueEndIdx < 0) valueEndIdx = sanitized.length - 3
            statSpread[statIdx] = sanitized.substring(0, valueEndIdx).toInt()
        }
        if (ev) p.evs = statSpread else p.ivs = statSpread
    }

    /**
     * Same whitespace stripping and failure as setHappiness.
     */
    private fun setLevel(p: BattlePokemon, line: String) {
        p.battleLevel = line.replace("\n", "").replace("\r", "").replace(" ", "").toInt()
    }

    /**
     * Example "Sparky (Pikachu) (M) @ Light Ball": item "Light Ball", gender 1, nickname "Sparky",
     * species "Pikachu". Item names not found become an empty Item().
     */
    private fun parseSpeciesLine(context: Context, line: String): BattlePokemon {
        val split = line.split("@")
        val item: Item = if (split.size > 1) {
            // Drops the single space after "@"; trailing spaces are trimmed next.
            var s = split[1].substring(1)
            while (s.isNotEmpty() && s[s.length - 1] == ' ') s = s.substring(0, s.length - 1)
            Item.Companion.findItemByName(context, s) ?: Item()
        } else Item()

        val nicknameAndName = split[0]
        val gender = when {
            nicknameAndName.contains(MALE) -> 1
            nicknameAndName.contains(FEMALE) -> 2
            else -> -1
        }

        // Gender markers must go before the parenthesis check, or "(M)" would be read as nickname
        // brackets. Only the marker preceded by a space is removed.
        var species = nicknameAndName
            .replace(" $MALE", "")
            .replace(" $FEMALE", "")
        var nickName = ""
        if (species.contains("(") || species.contains(")")) {
            nickName = species.split("(")[0]
            // Drops the space between the nickname and "(".
            nickName = nickName.substring(0, nickName.length - 1)
            species = species.split("(")[1].replace(")", "")
        }

        while (species.isNotEmpty() && species[species.length - 1] == ' ') {
            species = species.substring(0, species.length - 1)
        }

        var formId = 0
        // A species with form id 0 keeps its full hyphenated name; otherwise only the text before
        // the first hyphen is kept, so "Charizard-Mega-X" becomes "Charizard" with 257.
        if (species.contains("-")) {
            formId = formIdFromName(species)
            if (formId != 0) species = species.split("-")[0]
        }

        var id = 0
        val db = SqlTool(context, "pkmn_data")
        val nameColumn = PkmnDatabaseHelper.languageName(8)
        db.query(
            arrayOf("_id", nameColumn),
            "$nameColumn='${species.replace("'", "''")}'", null, null
        ) {
            // When no row matches, id stays 0 and no error is raised.
            if (it.moveToFirst()) id = db.getInt("_id")
        }

        val p = BattlePokemon(context, id, formId)
        p.nickName = nickName
        p.gender = gender
        p.heldItem = item
        p.names.loadFromEnglish(species)
        return p
    }

    @Throws(ImportException::class)
    private fun setNature(p: BattlePokemon, line: String) {
        // Removes the seven characters " Nature": "Adamant Nature" → "Adamant". A line shorter
        // than seven letters makes substring throw.
        val s = trimTrailingNonLetters(line).let { it.substring(0, it.length - 7) }
        p.nature = Nature.query.findByName(s)
            ?: throw ImportException("Could not find a nature with the name $line")
    }

    private fun setShiny(p: BattlePokemon, line: String) {
        // Any line containing "Yes" marks the Pokemon shiny; anything else clears it.
        p.isShiny = line.contains("Yes")
    }

    /**
     * context must be non-null because of the !! here. Each member block ends with "\n\n", which
     * importTeam splits on.
     */
    fun exportTeam(context: Context?, team: Team): String {
        val sb = StringBuilder()
        Analytics.shared.logTeamExported(context!!)

        team.members.forEach { pokemon ->
            val speciesName = pokemon.name + pokemon.formSuffix
            var formName = speciesName
            // A nickname is written only when it is non-empty and differs from the species name;
            // formName then becomes the closing ")", giving "Sparky (Pikachu)".
            if (pokemon.nickName != speciesName && pokemon.nickName != "") {
                sb.append(pokemon.nickName)
                sb.append(" ($speciesName"); formName = ")"
            }
            sb.append(formName)
            when (pokemon.gender) {
                1 -> sb.append(" $MALE")
                2 -> sb.append(" $FEMALE")
            }
            // Item id 0 means no held item, so no " @" part is written.
            if (pokemon.heldItem.itemId != 0) {
                val item = Item.Companion.getItemById(context, pokemon.heldItem.itemId)
                if (item != null) {
                    sb.append(" @ ")
                    sb.append(item.name)
                }
            }
            val abilityName = Ability(context, pokemon.ability.id).name
            if (abilityName != "???") {
                sb.append("\nAbility: ")
                sb.append(abilityName)
            }
            sb.append("\nLevel: ")
            sb.append(pokemon.battleLevel)
            if (pokemon.isShiny) sb.append("\nShiny: Yes")
            // The line is left out when happiness is 0xFF; otherwise battleHappiness is written.
            if (pokemon.happiness != 0xFF) {
                sb.append("\nHappiness: ")
                sb.append(pokemon.battleHappiness)
            }

            // Writes only non-zero EVs: [0,252,0,0,4,252] gives "EVs: 252 Atk / 4 SpD / 252 Spe".
            // appended puts " /" before every entry but the first and drops the line when all are
            // zero.
            run {
                val evSpread = StringBuilder("\nEVs:")
                var appended = false
                for (i in pokemon.evs.indices) {
                    if (pokemon.evs[i] != 0) {
                        if (appended) evSpread.append(" /")
                        evSpread.append(" ")
                        evSpread.append(pokemon.evs[i])
                        evSpread.append(statLabel(i))
                        appended = true
                    }
                }
                if (appended) sb.append(evSpread)
            }
            // Same layout for IVs, leaving out values of 31, for example "IVs: 0 Atk".
            run {
                val ivSpread = StringBuilder("\nIVs:")
                var appended = false
                for (i in pokemon.ivs.indices) {
                    if (pokemon.ivs[i] != 31) {
                        if (appended) ivSpread.append(" /")
                        ivSpread.append(" ")
                        ivSpread.append(pokemon.ivs[i])
                        ivSpread.append(statLabel(i))
                        appended = true
                    }
                }
                if (appended) sb.append(ivSpread)
            }

            // Written as "<name> Nature", which setNature strips back to the name.
            sb.append("\n")
            sb.append(pokemon.nature.name)
            sb.append(" Nature")
            pokemon.moves.forEach { move ->
                val m = Move.query.findById(context, move.id, 8)
                // Moves that are not found or resolve to id 0 are skipped.
                if (m == null || m.id == 0) return@forEach
                sb.append("\n- ")
                sb.append(m.name)
            }
            sb.append("\n\n")
        }
        return sb.toString()
    }

    /**
     * Returns the stored message once and leaves an empty string behind.
     */
    fun takeLastError(): String? {
        val error = lastError
        lastError = ""
        return error
    }

    fun importTeam(context: Context, name: String, text: String): Team? {
        // For each part separated by two newlines, import that part as a Pokemon.
        // Any error encountered is kept for takeLastError()
        var teamName = name
        // lastError is reset to null here, so a null after parsing means no block failed.
        Analytics.shared.logTeamImported(context)
        lastError = null
        // "Team.txt" becomes "Team".
        if (name.endsWith(".txt")) teamName = name.substring(0, name.length - 4)
        // Normalize line breaks and drop tabs
        val split = text.replace("\r\n", "\n", false)
            .replace("\t", "", false)
            .split("\n\n")

        // Extra blank lines make blocks whose first line is empty; these give null and are
        // dropped.
        val pokemon = split.mapNotNull { parsePokemon(context, it) }
        // A failure in any block discards the whole team, including the members that parsed.
        return if (lastError == null) Team(ArrayList(pokemon), teamName) else null
    }

    // ── String constants ──────────────────────────────────────────────────
    private const val ABILITY = "Ability: "
    /**
     * Matched with contains rather than as a prefix.
     */
    private const val NATURE = "Nature"
    private const val EVS = "EVs: "
    private const val IVS = "IVs: "
    private const val LEVEL = "Level: "
    private const val SHINY = "Shiny: "
    private const val HAPPINESS = "Happiness: "
    private const val MEGA = "Mega"
    private const val MEGA_X = "$MEGA-X"
    private const val MEGA_Y = "$MEGA-Y"
    private const val PRIMAL = "Primal"
    private const val GMAX = "Gmax"
    private const val ALOLA = "Alola"
    private const val GALAR = "Galar"
    private const val MALE = "(M)"
    private const val FEMALE = "(F)"

    private const val FAN = "Fan"
    private const val MOW = "Mow"
    /**
     * Used only after the "- " branch, so it catches move lines with no space after the dash.
     */
    private const val DASH = "-"

    // Form suffixes for the form ids 1, 2 and 3
    private val forms1 = listOf(
        "Ash", "Sunny", "Attack", "Heat", "Origin", "Sky", "Blue-Striped", "Therian",
        "White", "Pirouette", "Small", "10%", "Unbound", "Pom-Pom", "Midnight", "Dusk-Mane",
        "F", "Crowned", "Low-Key"
    )
    /**
     * forms2 holds the suffixes for form id 2 and forms3 those for form id 3.
     */
    private val forms2 = listOf("Rainy", "Defense", "Wash", "Black", "Large", "Complete", "Pa'u", "Dusk", "Dawn-Wings")
    private val forms3 = listOf("Snowy", "Speed", "Frost", "Super", "Sensu", "Ultra")
}

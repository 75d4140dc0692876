-- The loader database of a4203 (PostgreSQL): the tables that a checked declaration is loaded into,
-- the a4203_loader functions that DbAccessImpl calls and the tables of its batched inserts.
-- Each function answers with OUT mesaj (a message) and cod (0 for success). Values come as text,
-- and '' stands for null. insert_msj makes its message the session's current one, and the calls
-- after it load into that message (insert_cote into the session's last bon).
drop schema if exists a4203_loader cascade;
create schema a4203_loader;

-- the one-argument to_number of the batched inserts
create or replace function public.to_number(p text) returns numeric language sql immutable
as $$ select nullif(p, '')::numeric $$;

create function a4203_loader.to_time(p text, format text) returns timestamp language sql immutable
as $$ select to_timestamp(nullif(p, ''), format)::timestamp $$;

create function a4203_loader.current_id(name text) returns bigint language sql stable
as $$ select nullif(current_setting('a4203_loader.' || name, true), '')::bigint $$;

create table a4203_loader.msj (
    id_msj bigserial primary key, a4200_dec_id numeric, nui varchar(10), id_z varchar(4), id_data timestamp,
    id_data_z timestamp, nr_av integer, nr_b bigint, tot_b numeric, nr_bc bigint, tot_bc numeric, nr_a bigint,
    tot_a numeric, nr_r bigint, tot_r numeric, nr_m bigint, tot_m numeric, tot_tva numeric, tot_tva_c numeric,
    tot_taxe numeric, tot_net numeric, sume_serv_in numeric, sume_serv_out numeric, mon_ref varchar(3),
    nr_b_me bigint);
create table a4203_loader.bon (
    id_bon bigserial primary key, id_msj bigint references a4203_loader.msj, nr_bon integer, nr_c varchar(10),
    tot_b numeric, tot_tva numeric, data_bon timestamp);
create table a4203_loader.cote (id_bon bigint references a4203_loader.bon, cota integer, tva numeric);
create table a4203_loader.pl (id_msj bigint references a4203_loader.msj, tip_p integer, val_pl numeric, mon_pl varchar(3));
create table a4203_loader.cote_z (id_msj bigint references a4203_loader.msj, cota integer, val_op numeric, tva numeric);
create table a4203_loader.av (id_msj bigint references a4203_loader.msj, data timestamp);
create table a4203_loader.ev (id_msj bigint references a4203_loader.msj, data_i timestamp, data_f timestamp, tip_e integer);

drop table if exists A4203_BON_B, A4203_COTE_BON_B;
create table A4203_BON_B (secventa numeric, id_msj numeric, NR_BON numeric, nrC numeric, totB numeric, totTva numeric, data_bon date);
create table A4203_COTE_BON_B (secventa numeric, id_msj numeric, nr_bon numeric, cota numeric, tva numeric);

-- No id (null) when the register's Z report is loaded already: nothing of it is loaded again.
create function a4203_loader.insert_msj(out mesaj varchar, out cod integer, p_dec varchar, p_idz varchar,
    p_data varchar, out id_msj varchar, p_nui varchar) language plpgsql as $$
begin
    cod := 0;
    if not exists (select 1 from a4203_loader.msj m where m.nui = p_nui and m.id_z = p_idz) then
        insert into a4203_loader.msj (a4200_dec_id, nui, id_z, id_data)
            values (to_number(p_dec), p_nui, p_idz, a4203_loader.to_time(p_data, 'YYYYMMDDHH24MISS'))
            returning msj.id_msj into id_msj;
    end if;
    perform set_config('a4203_loader.id_msj', coalesce(id_msj, ''), false);
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;

create function a4203_loader.update_msj(out mesaj varchar, out cod integer, p_id_data_z varchar, p_nr_av varchar,
    p_nr_b varchar, p_tot_b varchar, p_nr_bc varchar, p_tot_bc varchar, p_nr_a varchar, p_tot_a varchar,
    p_nr_r varchar, p_tot_r varchar, p_nr_m varchar, p_tot_m varchar, p_tot_tva varchar, p_tot_tva_c varchar,
    p_tot_taxe varchar, p_tot_net varchar, p_sume_serv_in varchar, p_sume_serv_out varchar, p_mon_ref varchar,
    p_nr_b_me varchar) language plpgsql as $$
begin
    cod := 0;
    update a4203_loader.msj set id_data_z = a4203_loader.to_time(p_id_data_z, 'YYYYMMDDHH24MISS'),
        nr_av = to_number(p_nr_av), nr_b = to_number(p_nr_b), tot_b = to_number(p_tot_b),
        nr_bc = to_number(p_nr_bc), tot_bc = to_number(p_tot_bc), nr_a = to_number(p_nr_a),
        tot_a = to_number(p_tot_a), nr_r = to_number(p_nr_r), tot_r = to_number(p_tot_r),
        nr_m = to_number(p_nr_m), tot_m = to_number(p_tot_m), tot_tva = to_number(p_tot_tva),
        tot_tva_c = to_number(p_tot_tva_c), tot_taxe = to_number(p_tot_taxe), tot_net = to_number(p_tot_net),
        sume_serv_in = to_number(p_sume_serv_in), sume_serv_out = to_number(p_sume_serv_out),
        mon_ref = nullif(p_mon_ref, ''), nr_b_me = to_number(p_nr_b_me)
        where id_msj = a4203_loader.current_id('id_msj');
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;

create function a4203_loader.insert_bon(out mesaj varchar, out cod integer, p_nr_bon varchar, p_nr_c varchar,
    p_tot_b varchar, p_tot_tva varchar, p_data_bon varchar) language plpgsql as $$
declare
    v_id_bon bigint;
begin
    cod := 0;
    insert into a4203_loader.bon (id_msj, nr_bon, nr_c, tot_b, tot_tva, data_bon)
        values (a4203_loader.current_id('id_msj'), to_number(p_nr_bon), nullif(p_nr_c, ''), to_number(p_tot_b),
            to_number(p_tot_tva), a4203_loader.to_time(p_data_bon, 'YYYYMMDDHH24MISS'))
        returning id_bon into v_id_bon;
    perform set_config('a4203_loader.id_bon', v_id_bon::text, false);
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;

create function a4203_loader.insert_cote(out mesaj varchar, out cod integer, p_cota varchar, p_tva varchar)
language plpgsql as $$
begin
    cod := 0;
    insert into a4203_loader.cote (id_bon, cota, tva)
        values (a4203_loader.current_id('id_bon'), to_number(p_cota), to_number(p_tva));
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;

create function a4203_loader.insert_pl(out mesaj varchar, out cod integer, p_tip_p varchar, p_val_pl varchar,
    p_mon_pl varchar) language plpgsql as $$
begin
    cod := 0;
    insert into a4203_loader.pl (id_msj, tip_p, val_pl, mon_pl)
        values (a4203_loader.current_id('id_msj'), to_number(p_tip_p), to_number(p_val_pl), nullif(p_mon_pl, ''));
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;

create function a4203_loader.insert_coteZ(out mesaj varchar, out cod integer, p_cota varchar, p_val_op varchar,
    p_tva varchar) language plpgsql as $$
begin
    cod := 0;
    insert into a4203_loader.cote_z (id_msj, cota, val_op, tva)
        values (a4203_loader.current_id('id_msj'), to_number(p_cota), to_number(p_val_op), to_number(p_tva));
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;

create function a4203_loader.insert_av(out mesaj varchar, out cod integer, p_data varchar) language plpgsql as $$
begin
    cod := 0;
    insert into a4203_loader.av (id_msj, data)
        values (a4203_loader.current_id('id_msj'), a4203_loader.to_time(p_data, 'DD.MM.YYYY HH24:MI:SS'));
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;

create function a4203_loader.insert_ev(out mesaj varchar, out cod integer, p_data_i varchar, p_data_f varchar,
    p_tip_e varchar) language plpgsql as $$
begin
    cod := 0;
    insert into a4203_loader.ev (id_msj, data_i, data_f, tip_e)
        values (a4203_loader.current_id('id_msj'), a4203_loader.to_time(p_data_i, 'DD.MM.YYYY HH24:MI:SS'),
            a4203_loader.to_time(p_data_f, 'DD.MM.YYYY HH24:MI:SS'), to_number(p_tip_e));
exception when others then
    mesaj := sqlerrm;
    cod := 1;
end $$;
